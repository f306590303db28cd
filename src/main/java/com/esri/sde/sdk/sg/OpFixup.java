/*
 * A plain record of one pending jump: its position, its kind, its nesting depth and its target
 * flags. It has no behavior.
 */
package com.esri.sde.sdk.sg;

/**
 * A jump in a compiled relate program whose target byte is patched once the program end is known.
 */
class OpFixup
{
	int		position ;
	int		kind ;
	byte	depth ;
	Flags	target ;
}
