/*
 * An empty interface with no methods, used only as a type marker.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

public interface DestroyMarker {
}
