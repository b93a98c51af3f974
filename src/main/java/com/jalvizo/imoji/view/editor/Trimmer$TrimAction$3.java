package com.jalvizo.imoji.view.editor;

import com.jalvizo.imoji.events.Events;

/**
 * Event posted after undo removed the newest trim path.
 */
class Trimmer$TrimAction$3 extends Events.Editor.OnTrimUndoEvent
{
  final Trimmer$TrimAction trimAction;

  Trimmer$TrimAction$3(Trimmer$TrimAction trimAction)
  {
    this.trimAction = trimAction;
  }
}
