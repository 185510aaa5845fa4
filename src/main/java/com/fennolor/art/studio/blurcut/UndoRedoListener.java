/*
 * Receives undo and redo requests from the eraser panel's buttons.
 */
package com.fennolor.art.studio.blurcut;

public interface UndoRedoListener {
    void onUndo();
    void onRedo();
}
