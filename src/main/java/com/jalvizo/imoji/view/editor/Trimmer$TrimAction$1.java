package com.jalvizo.imoji.view.editor;

import com.jalvizo.imoji.events.Events;

/**
 * Event posted after a contour was found and its path pushed.
 */
class Trimmer$TrimAction$1 extends Events.Editor.OnTrimEvent
{
  final Trimmer$TrimAction trimAction;

  Trimmer$TrimAction$1(Trimmer$TrimAction trimAction)
  {
    this.trimAction = trimAction;
  }
}
