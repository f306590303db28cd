/*
 * Callback type for one step that is given a shared ParseState.
 */
package com.esri.sde.sdk.sg;

interface ProjectionSetup
{
  public void apply( ParseState pse );
}
