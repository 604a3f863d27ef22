// Stand-in for the signature-drawing library (com.rm.freedrawview): told how many strokes can be undone or redone.
package com.rm.freedrawview;

public interface PathRedoUndoCountChangeListener
{
    void onUndoCountChanged(int undoCount);

    void onRedoCountChanged(int redoCount);
}
