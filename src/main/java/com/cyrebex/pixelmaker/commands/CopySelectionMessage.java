/*
 * Empty message class whose type alone carries its meaning.
 */
package com.cyrebex.pixelmaker.commands;

public class CopySelectionMessage {
}
