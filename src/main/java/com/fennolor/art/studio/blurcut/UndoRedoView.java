/*
 * Lets a host enable or disable a view's undo and redo controls.
 */
package com.fennolor.art.studio.blurcut;

public interface UndoRedoView {
    void setUndoEnabled(boolean enabled);
    void setRedoEnabled(boolean enabled);
}
