package com.jalvizo.imoji.view.editor;

import com.jalvizo.imoji.events.Events;

/**
 * Event posted when no contour was found; no path was pushed.
 */
class Trimmer$TrimAction$2 extends Events.Editor.OnTrimFailedEvent
{
  final Trimmer$TrimAction trimAction;

  Trimmer$TrimAction$2(Trimmer$TrimAction trimAction)
  {
    this.trimAction = trimAction;
  }
}
