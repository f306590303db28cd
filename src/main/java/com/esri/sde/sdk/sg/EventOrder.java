package com.esri.sde.sdk.sg;

import java.util.Comparator;

/**
 * The order in which overlay events are sorted, with or without z.
 */
interface EventOrder extends Comparator
{
}
