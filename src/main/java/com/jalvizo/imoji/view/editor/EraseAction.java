/*
 * Records one eraser stroke as an undoable step. apply pushes the path onto the front of the
 * eraser's path list and posts an erase event. undo pops the front path and posts an erase-undo
 * event.
 */
package com.jalvizo.imoji.view.editor;

import android.graphics.Path;

import com.jalvizo.imoji.events.Events;

import de.greenrobot.event.EventBus;

public class EraseAction implements EditorAction {

    private Eraser eraser;
    private Path path;

    public EraseAction(Eraser eraser, Path path) {

        this.path = path;
        this.eraser = eraser;
    }

    @Override
    public void apply() {
        // push adds at the head of the LinkedList, and undo's pop removes from that same end.
        eraser.paths.push(path);
        EventBus.getDefault().post(new Events.Editor.OnEraseEvent() {
        });
    }

    @Override
    public void undo() {
        // Removes the most recently pushed path, which is this action's path only if no later
        // stroke was pushed.
        eraser.paths.pop();
        EventBus.getDefault().post(new Events.Editor.OnEraseUndoEvent() {
        });
    }

}
