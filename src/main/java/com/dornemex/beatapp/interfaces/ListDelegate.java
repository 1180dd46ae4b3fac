/*
 * Single callback a list calls to move on to content.
 */
package com.dornemex.beatapp.interfaces;

public interface ListDelegate
{
    void segueToContent();
}
