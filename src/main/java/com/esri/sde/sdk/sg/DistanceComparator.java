package com.esri.sde.sdk.sg;

/**
 * Orders sweep cursors by vertex index, then by the squared distance of their
 * position from that vertex, then by descending priority.  Cursors at the same
 * position are ordered by priority alone.
 */
class DistanceComparator extends BaseCursorComparator
{

  public int compare(Object aa, Object bb)
  {
    SweepCursor a = (SweepCursor) aa;
    SweepCursor b = (SweepCursor) bb;
    double adx, ady, bdx, bdy;

    // Vertex index decides first; positions are only compared within the same vertex.
    if (a.vertexIndex != b.vertexIndex)
    {
      return (a.vertexIndex < b.vertexIndex) ? -1 : 1;
    }

    else if (a.position.x == b.position.x && a.position.y == b.position.y)
    {
      // Higher priority sorts first.
      if (a.priority != b.priority)
        return (a.priority > b.priority) ? -1 : 1;
      else
      {
        return 0; /* two of the same */
      }
    }

    else
    {
      // Squared distance from the cursor's own vertex, e.g. position (3,4) from vertex (0,0) gives
      // 25. Squaring keeps the order without a square root.
      adx = a.position.x - a.points.items[a.vertexIndex].x;
      ady = a.position.y - a.points.items[a.vertexIndex].y;
      adx = adx * adx + ady * ady;

      bdx = b.position.x - b.points.items[b.vertexIndex].x;
      bdy = b.position.y - b.points.items[b.vertexIndex].y;
      bdx = bdx * bdx + bdy * bdy;

      if (adx != bdx)
        return (adx < bdx) ? -1 : 1;
      else if (a.priority != b.priority)
        return (a.priority > b.priority) ? -1 : 1;
      else
        return 0;
    }

  }
}
