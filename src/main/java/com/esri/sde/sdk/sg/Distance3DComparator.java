/*
 * Orders sweep cursors by vertex index, then by the squared three-dimensional distance of their
 * position from their current vertex, then by descending priority; cursors at the same x, y and z
 * compare by priority alone.
 */
package com.esri.sde.sdk.sg;

class Distance3DComparator extends BaseCursorComparator
{

  public int compare(Object aa, Object bb)
  {
    SweepCursor a = (SweepCursor) aa;
    SweepCursor b = (SweepCursor) bb;
    double adx, ady, adz, bdx, bdy, bdz;

    if (a.vertexIndex != b.vertexIndex)
    {
      return (a.vertexIndex < b.vertexIndex) ? -1 : 1;
    }

    else if (a.position.x == b.position.x && a.position.y == b.position.y && a.position.z == b.position.z)
    {
      // A higher priority sorts first: priority 3 against priority 1 returns -1.
      if (a.priority != b.priority)
        return (a.priority > b.priority) ? -1 : 1;
      else
      {
        return 0; /* two of the same */
      }
    }

    else
    {
      // The vertex z comes from zValues at zIndex rather than from the point array, so zIndex must
      // be valid for zValues.
      adx = a.position.x - a.points.items[a.vertexIndex].x;
      ady = a.position.y - a.points.items[a.vertexIndex].y;
      adz = a.position.z- a.zValues.items[a.zIndex];
      adx = adx * adx + ady * ady + adz * adz;

      bdx = b.position.x - b.points.items[b.vertexIndex].x;
      bdy = b.position.y - b.points.items[b.vertexIndex].y;
      bdz = b.position.z - b.zValues.items[b.zIndex];
      bdx = bdx * bdx + bdy * bdy + bdz * bdz;

      if (adx != bdx)
        return (adx < bdx) ? -1 : 1;
      else if (a.priority != b.priority)
        return (a.priority > b.priority) ? -1 : 1;
      else
        return 0;
    }
  }
}
