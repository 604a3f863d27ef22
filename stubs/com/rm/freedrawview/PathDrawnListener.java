// Stand-in for the signature-drawing library (com.rm.freedrawview): told when a stroke starts and ends.
package com.rm.freedrawview;

public interface PathDrawnListener
{
    void onNewPathDrawn();

    void onPathStart();
}
