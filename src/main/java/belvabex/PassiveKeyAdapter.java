/*
 * Key listener that ignores every event, since every KeyAdapter method is empty.
 */
package belvabex;

import java.awt.event.KeyAdapter;

public final class PassiveKeyAdapter
extends KeyAdapter
{
}
