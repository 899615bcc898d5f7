/*
 * Mouse listener that ignores every event, since every MouseAdapter method is empty.
 */
package belvabex;

import java.awt.event.MouseAdapter;

public final class PassiveMouseAdapter
extends MouseAdapter
{
}
