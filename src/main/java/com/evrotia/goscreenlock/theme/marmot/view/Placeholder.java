/*
 * An empty final class with no members and no behaviour.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

public final class Placeholder {
}
