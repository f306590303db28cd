package com.esri.sde.sdk.sg;

class ShapeEditor
{
/*
** point classification flags used by classifyOverlap
*/
  static int
    startFlag    = 0x01,
    midFlag      = 0x02,
    endFlag      = 0x04,
    startEndFlags= startFlag | endFlag,
    allFlags     = startFlag | midFlag | endFlag;
/*
** Moves every occurrence of vertex <vrtx> to the coordinates and attributes of <xy>.
*/
static int insertPoint (
  SgShape           shape,
  SgIntPoint        vrtx,
  SgIntPoint        xy)
{
int               stat,
                  found = 0; // Search for vertex not successful yet
SgShape           clone;
PointCursor       Me = new PointCursor (),
                  End = new PointCursor ();
/*
** check arguments
*/
  if ((shape == null) || (vrtx == null) || (xy == null))
    return -2002;
  // Negative coordinates are rejected. findPointIndex never matches them either.
  if ((xy.x < 0) || (xy.y < 0))
    return -2016;
/*
** keep a backup to restore the shape on failure
*/
  if ((clone = cloneShape (shape)) == null)
    return -2018;
/*
** Find vertex.
** NOTE: A multi-part shape may have vertices which are coincident in the X and Y attributes
** but are from different parts.
*/
  Me.set (shape.points, 0); // Start search with first point
  End.set (shape.points, shape.numPoints);
  while (Me.index < End.index)
  {
    // findPointIndex returns numPoints when there are no more occurrences, which ends the loop.
    Me.index = findPointIndex (shape, Me, vrtx);
  /*
  ** vertex found. All occurrences of vertex must be modified.
  */
    if (Me.index < End.index)
    {
      Me.items [Me.index].x = xy.x;
      Me.items [Me.index].y = xy.y;
    /*
    ** update any attributes
    */
      if (shape.pointIds != null)
        shape.pointIds [Me.index] = xy.z;
      if (shape.pointFlags != null)
        shape.pointFlags [Me.index] = xy.m;
      // Coincident occurrences in different parts are all moved.
      found = 1;
    } // vertex found
  /*
  ** Start search for vertex at position after current vertex
  */
    Me.index ++;
  }
/*
** check if vertex was found
*/
  if (found == 0)
  {
    SgConstants.releaseObject (clone);
    return -2014;
  }
/*
** Now complete modification, by checking polygon rings, etc.
*/
  stat = RingTopologyBuilder.prepareShape (shape);
  if (stat != 0)
    restoreShape (shape, clone);
/*
** clean up and return
*/
  SgConstants.releaseObject (clone);
  return (stat);
} // insertPoint
static int removePoint (
  SgShape           shape,
  SgIntPoint        vrtx)
{
int               stat,
                  oldPointCount;
SgShape           clone;
PointCursor       Me = new PointCursor (),
                  End = new PointCursor (),
                  vp = new PointCursor ();
/*
** check arguments
*/
  if ((shape == null) || (vrtx == null))
    return -2002;
/*
** deal with negative integers
*/
  if ((vrtx.x < 0) || (vrtx.y < 0))
    return -2016;
/*
** keep a backup to restore the shape on failure
*/
  if ((clone = cloneShape (shape)) == null)
    return -2018;
/*
** interlaced shape: for every crossing segment starting at the vertex, copy the point after
** the vertex to the segment end
*/
  if ((shape.flags & 8) != 0)
  {
    StagedShape        shapeState = new StagedShape ();
    SegmentCursor      scur = new SegmentCursor ();
    shapeState.shape = shape;
    shapeState.reset ();
  /*
  ** find self-intersections
  */
    stat = RelateEngine.stageShape (shapeState, null);
    if (stat != 0)
      return (stat);
    scur.set (shapeState.startTopo.items, shapeState.startTopo.index);
    while (scur.index < shapeState.endTopo.index)
    {
    /*
    ** only interested in segments starting at the vertex to be removed
    */
      if ((scur.current ().start.current ().x == vrtx.x) &&
          (scur.current ().start.current ().y == vrtx.y))
      {
        // vp is the point after the segment start. It replaces the segment end point together with
        // its id and flag.
        vp.set (scur.current ().start.items, scur.current ().start.index + 1);
        copyPoint (shape, vp, scur.current ().end);
      } // segment starting at vertex found
      scur.index ++;
    } // loop through crossings
    SgConstants.releaseObject (shapeState);
  } // interlacing shape
/*
** Remove ALL occurrences of vertex from ALL parts
*/
  oldPointCount = shape.numPoints;
  Me.set (shape.points, 0); // Start search with first point
  End.set (shape.points, shape.numPoints);
  while (Me.index < End.index)
  {
    Me.index = findPointIndex (shape, Me, vrtx);
  /*
  ** vertex found. All occurrences of vertex must be removed.
  */
    if (Me.index < End.index)
    {
    /*
    ** Remove vertex. Don't advance the "Me" position as the point moved into it
    ** may itself be an occurrence of the vertex.
    */
      vp.set (Me.items, Me.index + 1);
      // This removes exactly the point at Me.pos. The following points move down one place, so End
      // shrinks along with numPoints.
      removeRange (shape, vp, Me);
      End.index --;
    } // vertex found
  }
/*
** Check if vertex was found
*/
  if (oldPointCount == shape.numPoints)
  {
    SgConstants.releaseObject (clone);
    return -2014;
  }
/*
** Now complete modification, by checking polygon rings, etc.
*/
  stat = RingTopologyBuilder.prepareShape (shape);
  if (stat != 0)
    restoreShape (shape, clone);
/*
** clean up and return
*/
  SgConstants.releaseObject (clone);
  return (stat);
} // removePoint
/*
** Inserts <len> points of <to> at the segment that starts or ends at the first point of <from>.
*/
static int extendSegment (
  final SgShape      shape,
  final IntPointList from,
  final IntPointList to,
  int                len)
{
int               stat;
SgShape           clone;
PointCursor       s = new PointCursor (),
                  Source = new PointCursor (),
                  Work = new PointCursor (),
                  Me = new PointCursor ();
/*
** check arguments
*/
  if ((shape == null) || (from == null))
    return -2002;
  if (len < 1)
    return -2000;
  switch (shape.flags & 0xff)
  {
  case 2 :
  case 4 :
    break;
  default :
    return -2006;
  }
/*
** the point to look for is stored behind the last shape point
*/
  s.set (shape.points, 0);
  Me.set (shape.points, shape.numPoints);
  Work.set (shape.points, 0);
  // Writing the search point into slot numPoints needs room for numPoints + 1 entries in points,
  // and in pointIds when present. comparePoints then treats it like any shape point, ids included.
  Me.items [Me.index] = new SgSimpleIntPoint ();
  Me.items [Me.index].x = from.current ().x;
  Me.items [Me.index].y = from.current ().y;
  if (shape.pointIds != null)
    shape.pointIds [Me.index] = from.current ().z;
  Source.items = null;
/*
** Search through the parts for a part whose start or end point matches the given point.
*/
  while ((s.index < Me.index) && (Source.items == null))
  {
    Work.index = nextVertex (shape, s);
    if (Work.index == -1)
      break;
  /*
  ** skip closed polylines
  */
    if (((shape.flags & 0xff) != 4) || (comparePoints (shape, s, Work) != 0))
    {
      if (comparePoints (shape, s, Me) == 0)
      {
      /*
      ** match at the part start: insert in reverse order before it
      */
        len = -(len);
        Source.set (s.items, s.index);
      }
      else if (comparePoints (shape, Work, Me) == 0)
      {
      /*
      ** match at the part end: insert after it
      */
        Source.set (Work.items, Work.index + 1);
      }
    }
    // nextVertex may have moved s past a break point. Continuing after Work starts the next part.
    s.index = Work.index + 1;
  } // iterate over all parts
/*
** Source not found, ERROR return
*/
  if (Source.items == null)
    return -2010;
  if ((clone = cloneShape (shape)) == null)
    return -2018;
  insertPoints (shape, Source, to, len);
  stat = RingTopologyBuilder.prepareShape (shape);
  if (stat != 0)
    restoreShape (shape, clone);
/*
** clean up and return
*/
  SgConstants.releaseObject (clone);
  return (stat);
} // extendSegment
/*
** Replaces the points between <pnt1> and <pnt3> by the first <count> points of <newPoints>.
*/
static int replaceSegment (
  SgShape           shape,
  IntPointList      pnt1,
  IntPointList      pnt2,
  IntPointList      pnt3,
  IntPointList      newPoints,
  IntHolder         count)
{
int               stat,
                  direction;
SgShape           clone;
PointCursor       part = new PointCursor (),
                  partEnd = new PointCursor (),
                  segEnd = new PointCursor (),
                  low = new PointCursor (),
                  high = new PointCursor (),
                  first = new PointCursor (),
                  last = new PointCursor (),
                  where = new PointCursor (),
                  src = new PointCursor (),
                  dst = new PointCursor ();
/*
** check arguments
*/
  if ((shape == null) || (pnt1.current () == null) || (pnt3.current () == null))
    return -2002;
  if ((newPoints != null) && (newPoints.items != null) && (count.value < 1))
    return -2000;
  if ((newPoints == null) || (newPoints.items == null))
    count.value = 0;
  switch (shape.flags & 0xff)
  {
  case 2 :
  case 4 :
  case 8 :
    break;
  default :
    return -2006;
  }
/*
** find the part containing the segment
*/
  low.set (shape.points, 0);
  high.set (shape.points, 0);
  part.set (shape.points, 0);
  partEnd.set (shape.points, shape.numPoints);
  direction = 0;
  while (part.index < partEnd.index)
  {
    segEnd.set (part.items, 0);
    segEnd.index = nextVertex (shape, part);
    if (segEnd.index == -1)
      break;
    direction = classifyOverlap (shape, part, segEnd, pnt1, pnt2, pnt3, low, high);
    if (direction != 0)
      break;
    part.index = segEnd.index + 1;
  }
  if (direction == 0)
    return -2017;
  if ((clone = cloneShape (shape)) == null)
    return -2018;
/*
** remove the points between the segment end points
*/
  if ((low.index < high.index) && (direction > 0))
  {
    where.set (low.items, low.index + 1);
    removeRange (shape, high, where);
  }
  else if ((low.index > high.index) && (direction < 0))
  {
    where.set (high.items, high.index + 1);
    // Backward case: the points between high and low go and insertion follows high.
    removeRange (shape, low, where);
  }
  else
  {
  /*
  ** segment wraps around the ring start
  */
    first.set (low.items, 0);
    last.set (low.items, 0);
    first.index = low.index < high.index ? low.index : high.index;
    last.index = low.index > high.index ? low.index : high.index;
    if (segEnd.index - last.index > 1)
    {
      src.set (segEnd.items, segEnd.index + 1);
      dst.set (last.items, last.index + 2);
      removeRange (shape, src, dst);
    }
    src.set (last.items, last.index + 1);
    copyPoint (shape, first, src);
    if (first.index > part.index)
      removeRange (shape, first, part);
    where.set (last.items, last.index - (first.index - part.index) + 1);
  }
/*
** insert the new points
*/
  if (count.value != 0)
  {
    // count belongs to the caller and is changed in place. It is set to 0 when there are no new
    // points and negated for a backward segment, so the new points go in reversed.
    if (direction < 0)
      count.value = -count.value;
    insertPoints (shape, where, newPoints, count.value);
  }
  stat = RingTopologyBuilder.prepareShape (shape);
  if (stat != 0)
    restoreShape (shape, clone);
  SgConstants.releaseObject (clone);
  return (stat);
} // replaceSegment
/*
** Removes the points between <pnt1> and <pnt3>.
*/
static int deleteSegment (
  SgShape           shape,
  ShapeSink         pnt1,
  ShapeSink         pnt2,
  ShapeSink         pnt3)
{
  if (pnt2.current () == null)
    return -2002;
  return replaceSegment (shape, pnt1, pnt2, pnt3, (ShapeSink) null, new IntHolder (0));
} // deleteSegment
static int smoothCurve (
  SgShape           shape,
  IntPointList      pnt1,
  IntPointList      pnt2,
  IntPointList      pnt3,
  double            maxDistance,
  int               sfact)
{
double            x, xInc, y, yInc;
int               stat,
                  numSamples,
                  numNewPoints;
SgSimpleIntPoint  pc1 = new SgSimpleIntPoint (),
                  pc2 = new SgSimpleIntPoint (),
                  pc3 = new SgSimpleIntPoint ();
PointCursor       Work = new PointCursor (),
                  wp = new PointCursor (),
                  End = new PointCursor ();
ShapeSink         sh = new ShapeSink (),
                  sh2 = new ShapeSink ();
DoublePoint       p0 = new DoublePoint ();
PartList          Shs = new PartList ();
Sample[]     samples;
IntHolder         sFact;
/*
** check for bad arguments
*/
  if ((shape == null) || (pnt1.current () == null) || (pnt3.current () == null))
    return -2002;
  switch (shape.flags & 0xff)
  {
  case 2 :
  case 4 :
  case 8 :
    break;
  default :
    return -2006;
  }
/*
** clamp the number of samples to 16..400
*/
  numSamples = sfact < 0 ? -sfact : sfact;
  // Example: sfact -5 gives 16 samples and sfact -16. sfact 1000 gives 400.
  if (numSamples < 16)
    numSamples = 16;
  else if (numSamples > 400)
    numSamples = 400;
/*
** smoothing factor must reflect input value sign
*/
  sfact = sfact < 0 ? -numSamples : numSamples;
/*
** extract coordinates of end points of segment to be smoothed
*/
  pc1.x = pnt1.current ().x;
  pc1.y = pnt1.current ().y;
  pc2.x = pnt3.current ().x;
  pc2.y = pnt3.current ().y;
  // maxDistance reaches circleIntersection with its sign. The sign is dropped only afterwards.
  if (PolygonMath.circleIntersection (pc1, pc2, maxDistance, p0) != 0)
    return -2011;
  // This rounds half up for non-negative centre coordinates.
  pc3.x = (int) (p0.x + 0.5);
  pc3.y = (int) (p0.y + 0.5);
  if (maxDistance < 0.0)
    maxDistance = -maxDistance;
/*
** allocate sample buffers
*/
  samples = new Sample [numSamples];
  Work.set (new SgSimpleIntPoint [numSamples], 0);
  sh2.set (new QuadKey [numSamples], 0);
  Shs.count = numSamples;
  Shs.parts = samples;
  if (PolygonMath.initCircleSegments (Shs) != 0)
  {
    SgConstants.releaseObject (samples);
    SgConstants.releaseObject (Work);
    SgConstants.releaseObject (sh2);
    return -2000;
  }
  // A negative smoothing factor swaps the end points before smoothing. The inner points are
  // reversed back afterwards.
  if (sfact < 0)
  {
    SgSimpleIntPoint temp = (SgSimpleIntPoint) pc1.clone ();
    pc1 = (SgSimpleIntPoint) pc2.clone ();
    pc2 = (SgSimpleIntPoint) temp.clone ();
  }
  numNewPoints = PolygonMath.buildArc (pc1, pc2, pc3, maxDistance, Shs, Work);
/*
** no smoothing, possibly due to small maximum distance
*/
  if (numNewPoints < 3)
  {
    SgConstants.releaseObject (samples);
    SgConstants.releaseObject (Work);
    SgConstants.releaseObject (sh2);
    return 0;
  }
/*
** restore the original direction of the inner sample points
*/
  if (sfact < 0)
  {
    // Work holds numNewPoints points with the two end points at either end. Only indices 1 to
    // numNewPoints - 2 are swapped pairwise.
    wp.set (Work.items, Work.index + 1);
    End.set (wp.items, wp.index + numNewPoints - 3);
    while (wp.index < End.index)
    {
      SgSimpleIntPoint temp = (SgSimpleIntPoint) wp.current ().clone ();
      wp.items [wp.index] = (SgSimpleIntPoint) End.current ().clone ();
      End.items [End.index] = (SgSimpleIntPoint) temp.clone ();
      wp.index ++;
      End.index --;
    }
  }
/*
** build the new points, interpolating id and flag between the end points
*/
  numNewPoints -= 2;
  x = pnt1.current ().z;
  y = pnt1.current ().m;
  xInc = (double) (pnt3.current ().z - pnt1.current ().z) / (numNewPoints + 1);
  yInc = (double) (pnt3.current ().m - pnt1.current ().m) / (numNewPoints + 1);
  sh.set (sh2.items, sh2.pos);
  wp.set (Work.items, Work.index + 1);
  End.set (wp.items, wp.index + numNewPoints);
  while (wp.index < End.index)
  {
    sh2.items [sh2.pos] = new QuadKey ();
    sh2.items [sh2.pos].x = wp.current ().x;
    sh2.items [sh2.pos].y = wp.current ().y;
    x += xInc;
    sh2.items [sh2.pos].z = (int) (x + 0.5);
    y += yInc;
    sh2.items [sh2.pos].m = (int) (y + 0.5);
    wp.index ++;
    sh2.pos ++;
  }
/*
** replace segment
*/
  sFact = new IntHolder (numNewPoints);
  // pnt1 and pnt3 stay in place. replaceSegment swaps the points between them for the inner
  // points.
  stat = replaceSegment (shape, pnt1, pnt2, pnt3, sh, sFact);
/*
** clean up and return
*/
  SgConstants.releaseObject (samples);
  SgConstants.releaseObject (Work);
  SgConstants.releaseObject (sh2);
  return (stat);
} // smoothCurve
static int closeRing (
  SgShape           shape,
  ShapeSink         whr,
  ShapeSink         closePoint)
{
int               stat;
SgShape           clone;
PointCursor       Work = new PointCursor (),
                  End = new PointCursor (),
                  low = new PointCursor (),
                  high = new PointCursor (),
                  Old = new PointCursor (), // Start of old buffer
                  next = new PointCursor ();
PointCursor       cursor = new PointCursor (),
                  Bow = new PointCursor ();
LongBuffer        Widths = new LongBuffer (),
                  oldIds = new LongBuffer (),
                  newFlags = new LongBuffer (),
                  oldFlags = new LongBuffer ();
/*
** check arguments
*/
  if ((shape == null) || (whr.current () == null) || (closePoint.current () == null))
    return -2002;
  // Here the whole flags value must be 8, not just its low byte.
  switch (shape.flags)
  {
  case 8 :
    break;
  default :
    return -2006;
  }
  Work.set (shape.points, 0);
  End.set (shape.points, shape.numPoints - 1);
/*
** start point and end point must be equal
*/
  if ((Work.current ().x != End.current ().x) || (Work.current ().y != End.current ().y))
    return -2006;
  // With no middle point, the two given points must be neighbours in the ring.
  if (classifyOverlap (shape, Work, End, whr, (ShapeSink) null, closePoint, low, high) == 0)
    return -2017;
  if ((clone = cloneShape (shape)) == null)
    return -2018;
  cursor.index = low.index < high.index ? low.index : high.index;
  Bow.set (shape.points, low.index > high.index ? low.index : high.index);
  // If the lower point is the ring start, dropping it leaves a line from point 1 round to the
  // closing point. If the upper point is the closing point, only the count drops.
  if (cursor.index == Work.index)
  {
    next.set (Work.items, Work.index + 1);
    removeRange (shape, next, Work);
  }
  else if (Bow.index == End.index)
    shape.numPoints -= 1;
  else
  {
  /*
  ** drop the points before the upper segment point, then append the old points
  ** up to the lower segment point
  */
    removeRange (shape, Bow, Work);
    // The points before the upper point are removed, then old points 1 up to the lower point are
    // appended. Example: ten points, where 9 repeats 0, and the pair at 3 and 4. Points 0 to 3 go,
    // leaving old 4 to 9, and old 1 to 3 are appended. This gives nine points running from 4 round
    // to 3. Because the pair are neighbours, the count ends one below the original.
    Old.set (clone.points, 0);
    high.index = cursor.index - Work.index;
    if (shape.pointIds != null)
    {
      newFlags.set (shape.pointIds, shape.numPoints);
      oldFlags.set (clone.pointIds, 1);
    }
    if (shape.pointFlags != null)
    {
      Widths.set (shape.pointFlags, shape.numPoints);
      oldIds.set (clone.pointFlags, 1);
    }
    low.set (Old.items, Old.index + 1);
    Work.index += shape.numPoints;
    while (low.index <= high.index)
    {
      Work.items [Work.index ++] = (SgSimpleIntPoint) low.current ().clone ();
      if (newFlags.items != null)
        newFlags.items [newFlags.index ++] = oldFlags.items [oldFlags.index ++];
      if (Widths.items != null)
        Widths.items [Widths.index ++] = oldIds.items [oldIds.index ++];
      low.index ++;
    }
    shape.numPoints = Work.index;
  }
  // The result gets type 4.
  shape.flags = 4;
  stat = RingTopologyBuilder.prepareShape (shape);
  if (stat != 0)
    restoreShape (shape, clone);
/*
** clean up and return
*/
  SgConstants.releaseObject (clone);
  return (stat);
} // closeRing
static int cutAtPoint (
  SgShape           shape,
  SgSimpleIntPoint  vrtx)
{
SgShape           cl;
int               stat;
SegmentCursor     s = new SegmentCursor ();
PointCursor       FromPoint = new PointCursor (),
                  List = new PointCursor (),
                  UpTo = new PointCursor ();
StagedShape       shapeState = new StagedShape ();
/*
** check arguments
*/
  if ((shape == null) || (vrtx == null))
    return -2002;
  switch (shape.flags & 0xff)
  {
  case 8 :
    shapeState.shape = shape;
    shapeState.reset ();
  /*
  ** find self-intersections
  */
    stat = RelateEngine.stageShape (shapeState, null);
    if (stat != 0)
      return (stat);
  /*
  ** find a segment with negative area containing the vertex
  */
    s.set (shapeState.startTopo.items, shapeState.startTopo.index);
    while (s.index < shapeState.endTopo.index)
    {
      // Only areas with negative signed area are candidates. The vertex is looked for from their
      // start point up to, not including, their end point.
      if (s.current ().length < 0.0)
      {
        FromPoint.set (s.current ().start.items, s.current ().start.index);
        while ((FromPoint.index < s.current ().end.index) &&
               ((FromPoint.current ().x != vrtx.x) || (FromPoint.current ().y != vrtx.y)))
          FromPoint.index ++;
        if (FromPoint.index < s.current ().end.index)
          break;
      }
      s.index ++;
    } // loop until segment found
    if (s.index < shapeState.endTopo.index)
    {
      FromPoint.set (s.current ().start.items, s.current ().start.index);
      UpTo.set (s.current ().end.items, s.current ().end.index);
    }
    else
    {
      FromPoint.items = null;
    }
    SgConstants.releaseObject (shapeState);
  /*
  ** return with status not found
  */
    if (FromPoint.items == null)
      return -2014;
    if ((cl = cloneShape (shape)) == null)
      return -2018;
  /*
  ** now throw away segment, by removing all points from FromPoint to UpTo
  */
    List.set (UpTo.items, UpTo.index + 1);
    // This removes the area's points from its start to its end inclusive.
    removeRange (shape, List, FromPoint);
    stat = RingTopologyBuilder.prepareShape (shape);
    if (stat != 0)
      restoreShape (shape, cl);
    SgConstants.releaseObject (cl);
    return (stat);
  default :
    break;
  }
  return -2006;
} // cutAtPoint
static int extendPolyline (
  SgShape           shape,
  IntPointList      points,
  int               len)
{
int               stat;
SgShape           clone;
SgSimpleIntPoint  m = new SgSimpleIntPoint ();
PointCursor       where = new PointCursor ();
StagedShape       shapeState = new StagedShape ();
SegmentCursor     s = new SegmentCursor ();
EdgeRecord        leg = null;
// Any real envelope area is below this start value, so the first candidate is always taken.
double            area = 1e45, newArea;
/*
** check arguments
*/
  if ((shape == null) || (points.items == null))
    return -2002;
  // At least 4 points are required.
  if (len < 4)
    return -2000;
  switch (shape.flags & 0xff)
  {
  case 8 :
    break;
  default :
    return -2006;
  }
/*
** get midpoint of input line
*/
  m.x = points.current ().x + (points.at (1).x - points.current ().x) / 2L;
  m.y = points.current ().y + (points.at (1).y - points.current ().y) / 2L;
/*
** find self-intersections
*/
  shapeState.shape = shape;
  shapeState.reset ();
  stat = RelateEngine.stageShape (shapeState, null);
  if (stat != 0)
    return (stat);
/*
** find the smallest area with positive orientation containing the mid point
*/
  s.set (shapeState.startTopo.items, shapeState.startTopo.index);
  while (s.index < shapeState.endTopo.index)
  {
    if ((s.current ().length > 0.0) && (RelateEngine.countEdgeCrossings (m, s.current ()) != 0))
    {
      // The envelope area, not the signed area, decides which containing area is smallest.
      newArea = (double) (s.current ().envelope.maxX - s.current ().envelope.minX) *
                (s.current ().envelope.maxY - s.current ().envelope.minY);
      if (newArea < area)
      {
        area = newArea;
        leg = s.current ();
      }
    }
    s.index ++;
  } // iterate over all areas
  if (leg != null)
    where.set (leg.end.items, leg.end.index + 1);
  SgConstants.releaseObject (shapeState);
  if (leg == null)
    return -2000;
  if ((clone = cloneShape (shape)) == null)
    return -2018;
/*
** add extension points after the end point of selected area
*/
  insertPoints (shape, where, points, len);
  stat = RingTopologyBuilder.prepareShape (shape);
  if (stat != 0)
    restoreShape (shape, clone);
  SgConstants.releaseObject (clone);
  return (stat);
} // extendPolyline
static SgShape cloneShape (
  SgShape           shape)
{
SgShape           clone;
// Only the first numPoints entries are copied, and the clone's arrays are sized exactly to that.
int               npoints = shape.numPoints;
  // A null from clone is passed on, and callers turn it into -2018.
  if ((clone = (SgShape) shape.clone ()) != null)
  {
  /*
  ** duplicate points array
  */
    clone.points = new SgSimpleIntPoint [npoints];
    for (int i = 0; i < npoints; i++)
      clone.points [i] = (SgSimpleIntPoint) shape.points [i].clone ();
  /*
  ** any other arrays?
  */
    if (shape.pointIds != null)
    {
      clone.pointIds = new long [npoints];
      System.arraycopy (shape.pointIds, 0, clone.pointIds, 0, npoints);
    }
    if (shape.pointFlags != null)
    {
      clone.pointFlags = new long [npoints];
      System.arraycopy (shape.pointFlags, 0, clone.pointFlags, 0, npoints);
    }
    return (clone);
  } // clone shape created
  return (clone);
}
static void restoreShape (
  SgShape           shape,
  SgShape           backup)
{
  SgShape.copy (backup, shape);
} // restoreShape
/*
  Starting at <f>, finds the point having the same coordinates as <vrtx> and the same point id
  if point ids are present. Returns the number of points if not found.
*/
static int findPointIndex (
  SgShape           shape,
  final PointCursor f,
  final SgIntPoint  vrtx)
{
long              x, y, id;
PointCursor       i = new PointCursor (),
                  b = new PointCursor ();
LongBuffer        pId = new LongBuffer ();
  b.set (f.items, f.index);
  i.set (shape.points, shape.numPoints);
  // numPoints means not found. This also covers a start outside the points and a negative
  // coordinate.
  if ((b.index < 0) || (b.index >= i.index))
    return i.index;
/*
** check coordinates
*/
  x = vrtx.x;
  y = vrtx.y;
  if ((x < 0) || (y < 0))
    return i.index;
/*
** compare point ids too, if present
*/
  if (shape.pointIds != null)
  {
    // With ids present, a point matches only if its id also equals vrtx.id.
    id = vrtx.z;
    pId.set (shape.pointIds, b.index);
    for (;;)
    {
      if ((b.index >= i.index) || ((b.current ().x == x) && (b.current ().y == y) && (pId.current () == id)))
        return (b.index);
      b.index ++;
      pId.index ++;
    }
  }
  while ((b.index < i.index) && ((b.current ().x != x) || (b.current ().y != y)))
    b.index ++;
  return (b.index);
} // findPointIndex
/*
  Copies the point at <src> and its attributes to the position of <dest>.
*/
static void copyPoint (
  SgShape           shape,
  PointCursor       src,
  PointCursor       dest)
{
int               u,
                  s;
PointCursor       i = new PointCursor ();
LongBuffer        oldIds = new LongBuffer (),
                  oldFlags = new LongBuffer ();
  i.set (shape.points, shape.numPoints);
  // Either index outside 0 to numPoints - 1 makes this a no-op.
  if ((src.index < 0) || (src.index >= i.index) || (dest.index < 0) || (dest.index >= i.index))
    return;
/*
** copy point first
*/
  dest.items [dest.index] = (SgSimpleIntPoint) src.current ().clone ();
  u = dest.index;
  s = src.index;
/*
** now copy point ids and flags, if any
*/
  oldIds.set (shape.pointIds, 0);
  if (oldIds.items != null)
    oldIds.items [u] = oldIds.items [s];
  oldFlags.set (shape.pointFlags, 0);
  if (oldFlags.items != null)
    oldFlags.items [u] = oldFlags.items [s];
} // copyPoint
/*
  returns 0 if points equal, -1 if less than, +1 if greater than, comparing x, y and point id
*/
static int comparePoints (
  SgShape           shape,
  final PointCursor startP,
  final PointCursor endP)
{
PointCursor       i = new PointCursor ();
LongBuffer        pId = new LongBuffer ();
/*
** x dimension first
*/
  if (startP.current ().x != endP.current ().x)
    return startP.current ().x > endP.current ().x ? 1 : -1;
/*
** y dimension next
*/
  if (startP.current ().y != endP.current ().y)
    return startP.current ().y > endP.current ().y ? 1 : -1;
/*
** point id last, if present
*/
  pId.set (shape.pointIds, 0);
  // Ids decide only when coordinates are equal and the shape has ids.
  if (pId.items != null)
  {
    i.set (shape.points, 0);
    int start = startP.index;
    int end = endP.index;
    if (pId.items [start] != pId.items [end])
      return pId.items [start] > pId.items [end] ? 1 : -1;
  }
/*
** no differences found: return equal to
*/
  return 0;
} // comparePoints
/*
  Inserts the first |numPoints| points of <list> at <here>, with their point ids and flags.
  A negative <numPoints> inserts them in reverse order.
*/
static void insertPoints (
  SgShape           shape,
  PointCursor       here,
  IntPointList      list,
  int               numPoints)
{
int               numAdded;
ShapeSink         src = new ShapeSink (),
                  srcEnd = new ShapeSink ();
PointCursor       dst = new PointCursor (),
                  src2 = new PointCursor ();
LongBuffer        ids = new LongBuffer (),
                  vertFlags = new LongBuffer ();
  // here may equal numPoints, which appends.
  dst.set (shape.points, shape.numPoints);
/*
** check arguments
*/
  if ((shape == null) || (here.items == null) || (list.items == null) || (numPoints == 0) ||
      (here.index < 0) || (here.index > dst.index))
    return;
  numAdded = numPoints > 0 ? numPoints : -numPoints;
/*
** make room for the new points
*/
  openGap (shape, here, numAdded);
  // openGap has already raised numPoints by the inserted count.
  ids.set (shape.pointIds, 0);
  vertFlags.set (shape.pointFlags, 0);
  srcEnd.set (list.items, numAdded - 1);
  if (numPoints > 0)
  {
  /*
  ** duplicate coordinates
  */
    src2.set (shape.points, here.index);
    src.set (list.items, 0);
    while (src.pos <= srcEnd.pos)
    {
      src2.items [src2.index] = new SgSimpleIntPoint ();
      src2.items [src2.index].x = src.current ().x;
      src2.items [src2.index].y = src.current ().y;
      src.pos ++;
      src2.index ++;
    }
  /*
  ** duplicate point ids
  */
    if (ids.items != null)
    {
      ids.index = here.index;
      src.set (list.items, 0);
      while (src.pos <= srcEnd.pos)
      {
        ids.items [ids.index] = src.current ().z;
        src.pos ++;
        ids.index ++;
      }
    }
  /*
  ** duplicate point flags
  */
    if (vertFlags.items == null)
      return;
    vertFlags.index = here.index;
    src.set (list.items, 0);
    while (src.pos <= srcEnd.pos)
    {
      vertFlags.items [vertFlags.index] = src.current ().m;
      src.pos ++;
      vertFlags.index ++;
    }
    return;
  } // scan forward
/*
** scan backward
*/
  src2.set (shape.points, here.index);
  // The list is read from index |numPoints| - 1 downward. Example: A, B, C with -3 inserts C, B,
  // A.
  src.set (srcEnd.items, srcEnd.pos);
  while (src.pos >= list.pos)
  {
    src2.items [src2.index] = new SgSimpleIntPoint ();
    src2.items [src2.index].x = src.current ().x;
    src2.items [src2.index].y = src.current ().y;
    src.pos --;
    src2.index ++;
  }
  if (ids.items != null)
  {
    ids.index = here.index;
    src.set (srcEnd.items, srcEnd.pos);
    while (src.pos >= list.pos)
    {
      ids.items [ids.index] = src.current ().z;
      src.pos --;
      ids.index ++;
    }
  }
  if (vertFlags.items != null)
  {
    vertFlags.index = here.index;
    src.set (srcEnd.items, srcEnd.pos);
    while (src.pos >= list.pos)
    {
      vertFlags.items [vertFlags.index] = src.current ().m;
      src.pos --;
      vertFlags.index ++;
    }
  }
} // insertPoints
/*
  Removes the points from <endPoint> up to, not including, <startPoint> by moving the
  following points down, together with point ids and flags.
*/
static void removeRange (
  SgShape           shape,
  PointCursor       startPoint,
  PointCursor       endPoint)
{
int               u, s, count;
PointCursor       End = new PointCursor ();
LongBuffer        ids = new LongBuffer (),
                  vertFlags = new LongBuffer ();
/*
** check for invalid range
*/
  End.set (shape.points, shape.numPoints);
  // Nothing happens unless endPoint lies inside the points and before startPoint.
  if ((endPoint.index < 0) || (endPoint.index >= End.index) || (endPoint.index >= startPoint.index))
    return;
  // startPoint is clamped to numPoints in place, so the caller sees the change.
  if (startPoint.index > End.index)
    startPoint.index = End.index;
  if (startPoint.index < End.index)
  {
    u = endPoint.index;
    s = startPoint.index;
    // Example: ten points, endPoint 3 and startPoint 5. Points 5 to 9 move to 3 to 7, and
    // numPoints becomes 3 + (10 - 5) = 8.
    count = End.index - startPoint.index;
  /*
  ** move the following points down
  */
    for (int i0 = 0; i0 < count; i0++)
      endPoint.items [endPoint.index + i0] = (SgSimpleIntPoint) startPoint.items [startPoint.index + i0].clone ();
    ids.set (shape.pointIds, 0);
    vertFlags.set (shape.pointFlags, 0);
    if (ids.items != null)
      System.arraycopy (ids.items, s, ids.items, u, count);
    if (vertFlags.items != null)
      System.arraycopy (vertFlags.items, s, vertFlags.items, u, count);
  }
/*
** adapt numPoints
*/
  shape.numPoints = endPoint.index + (End.index - startPoint.index);
} // removeRange
/*
  Opens a gap of <gap> points at <position> in the points, point ids and point flags.
*/
static void openGap (
  SgShape           shape,
  PointCursor       position,
  int               gap)
{
PointCursor       StoragePointer = new PointCursor (),
                  End = new PointCursor (),
                  nWorkD = new PointCursor ();
LongBuffer        olWds = new LongBuffer (),
                  oFlags = new LongBuffer (),
                  nlWds = new LongBuffer ();
  End.set (shape.points, shape.numPoints);
  // This is a no-op for gap < 1 or a position outside 0 to numPoints.
  if ((gap < 1) || (position.index > End.index) || (position.index < 0))
    return;
/*
** add at end of buffer
*/
  if (position.index == End.index)
  {
    // Only the count changes here, so the arrays must already have room for numPoints + gap.
    shape.numPoints += gap;
    return;
  }
/*
** move points from the end upwards
*/
  StoragePointer.set (End.items, End.index - 1);
  // Copying from the last point downward keeps the overlapping move from overwriting points not
  // yet moved. Ids and flags shift the same way.
  nWorkD.set (StoragePointer.items, StoragePointer.index + gap);
  while (StoragePointer.index >= position.index)
  {
    nWorkD.items [nWorkD.index] = (SgSimpleIntPoint) StoragePointer.current ().clone ();
    StoragePointer.index --;
    nWorkD.index --;
  }
  if (shape.pointIds != null)
  {
    olWds.set (shape.pointIds, shape.numPoints - 1);
    oFlags.set (shape.pointIds, position.index);
    nlWds.set (olWds.items, olWds.index);
    nlWds.index = olWds.index + gap;
    while (olWds.index >= oFlags.index)
    {
      nlWds.items [nlWds.index] = olWds.current ();
      olWds.index --;
      nlWds.index --;
    }
  }
  if (shape.pointFlags != null)
  {
    olWds.set (shape.pointFlags, shape.numPoints - 1);
    oFlags.set (shape.pointFlags, position.index);
    nlWds.set (olWds.items, olWds.index);
    nlWds.index = olWds.index + gap;
    while (olWds.index >= oFlags.index)
    {
      nlWds.items [nlWds.index] = olWds.current ();
      olWds.index --;
      nlWds.index --;
    }
  }
/*
** update number of points
*/
  shape.numPoints += gap;
} // openGap
/*
  From the position of <Work>, returns the index of the last point of that part (for polygons
  the last point equal to the part start), or -1 if there is none.
  If <Work> is on a break point, it is advanced past it.
*/
static int nextVertex (
  SgShape           shape,
  PointCursor       Work)
{
PointCursor       origin = new PointCursor (),
                  End = new PointCursor (),
                  current = new PointCursor ();
  origin.set (shape.points, Work.index);
  End.set (shape.points, shape.numPoints);
  if ((origin.index < 0) || (origin.index >= End.index))
    return -1;
/*
** skip a leading break point
*/
  if (SgConstants.isSentinelZero (origin.current ()))
  {
    origin.index ++;
    Work.index = origin.index;
  }
  current.set (origin.items, origin.index);
  while ((current.index < End.index) && (!SgConstants.isSentinelZero (current.current ())))
    current.index ++;
  // This steps back from the break point, or the end, to the last point of the part.
  if (current.index > origin.index)
    current.index --;
/*
** polygons: step back to the point closing the ring
*/
  if ((current.index > origin.index) && ((shape.flags & 0xff) == 8))
  {
    // For type 8, the result is the last point equal to the part start in x and y.
    while ((current.index > origin.index) &&
           ((current.current ().x != origin.current ().x) || (current.current ().y != origin.current ().y)))
      current.index --;
  }
  // A part of a single point also gives -1.
  return current.index > origin.index ? current.index : -1;
} // nextVertex
/*
  Looks for the segment from <pList0> to <sSrc> (through <pList1>, if given) within the part
  from <segmentStart> to <segmentEnd>. On success <start> and <end> receive its end positions
  and 1 (forward) or -1 (backward) is returned; 0 if not found.
*/
static int classifyOverlap (
  SgShape           shape,
  final PointCursor segmentStart,
  final PointCursor segmentEnd,
  IntPointList      pList0,
  IntPointList      pList1,
  IntPointList      sSrc,
  PointCursor       start,
  PointCursor       end)
{
// This holds at most 100 entries: one per matched point of the part, plus the repeated leading
// entries on a ring.
IntPair[]         proFile = new IntPair [100];
boolean           hasIds,
                  isRing,
                  hasMid,
                  isClosed,
                  matched;
int               pointIndex,
                  totalFound,
                  flag,
                  first = 0,
                  second = 0,
                  k;
PointCursor       scan = new PointCursor ();
LongBuffer        widths = new LongBuffer ();
  hasIds = shape.pointIds != null;
/*
** part start equals part end on a ring
*/
  isRing = (segmentStart.current ().x == segmentEnd.current ().x) &&
           (segmentStart.current ().y == segmentEnd.current ().y) &&
           (((shape.flags & 0xff) == 8) || ((shape.flags & 0xff) == 4));
  // On shapes with ids, a ring also needs equal ids at both part ends.
  if (isRing && hasIds)
    isRing = shape.pointIds [segmentStart.index] == shape.pointIds [segmentEnd.index];
/*
** middle point only counts if it differs from both end points
*/
  if ((pList1 == null) || (pList1.items == null))
    hasMid = false;
  else
  {
    // The middle point counts only if it differs from both end points, by coordinates or by id.
    hasMid = !((pList1.current ().x == pList0.current ().x) && (pList1.current ().y == pList0.current ().y) &&
               (!hasIds || (pList1.current ().z == pList0.current ().z)));
    if (hasMid)
      hasMid = !((pList1.current ().x == sSrc.current ().x) && (pList1.current ().y == sSrc.current ().y) &&
                 (!hasIds || (pList1.current ().z == sSrc.current ().z)));
  }
  isClosed = (pList0.current ().x == sSrc.current ().x) && (pList0.current ().y == sSrc.current ().y) &&
             (!hasIds || (pList0.current ().z == sSrc.current ().z));
  // Coinciding start and end points with no distinct middle point cannot tell the two sides of the
  // ring apart, so nothing is found.
  if (isClosed && !hasMid)
    return 0;
/*
** collect all occurrences of the given points in the part
*/
  scan.set (shape.points, segmentStart.index);
  pointIndex = 0;
  widths.set (shape.pointIds, scan.index);
  while (scan.index <= segmentEnd.index)
  {
    // A point matching several given points is recorded once, and the start point is tested first.
    if ((scan.current ().x == pList0.current ().x) && (scan.current ().y == pList0.current ().y) &&
        (!hasIds || (widths.current () == pList0.current ().z)))
    {
      proFile [pointIndex] = new IntPair ();
      proFile [pointIndex].low = scan.index;
      // When start and end coincide, the start entry also carries endFlag.
      proFile [pointIndex].high = startFlag;
      if (isClosed)
        proFile [pointIndex].high |= endFlag;
      pointIndex ++;
    }
    else if ((scan.current ().x == sSrc.current ().x) && (scan.current ().y == sSrc.current ().y) &&
             (!hasIds || (widths.current () == sSrc.current ().z)))
    {
      proFile [pointIndex] = new IntPair ();
      proFile [pointIndex].low = scan.index;
      proFile [pointIndex].high = endFlag;
      pointIndex ++;
    }
    else if (hasMid && (scan.current ().x == pList1.current ().x) && (scan.current ().y == pList1.current ().y) &&
             (!hasIds || (widths.current () == pList1.current ().z)))
    {
      proFile [pointIndex] = new IntPair ();
      proFile [pointIndex].low = scan.index;
      proFile [pointIndex].high = midFlag;
      pointIndex ++;
    }
    scan.index ++;
    widths.index ++;
  }
/*
** without middle point: start and end must be neighbours
*/
  if (!hasMid)
  {
    // Without a middle point, a start entry and an end entry must sit at adjacent positions. The
    // sign says which of the two comes first.
    for (int i0 = 0; i0 < pointIndex - 1; i0++)
    {
      if (((proFile [i0].high | proFile [i0 + 1].high) == startEndFlags) &&
          (proFile [i0 + 1].low - proFile [i0].low == 1))
      {
        if (proFile [i0].high == startFlag)
        {
          start.index = proFile [i0].low;
          end.index = proFile [i0 + 1].low;
          return 1;
        }
        start.index = proFile [i0 + 1].low;
        end.index = proFile [i0].low;
        return -1;
      }
    }
    return 0;
  }
  flag = 0;
  totalFound = 0;
  for (int i0 = 0; i0 < pointIndex; i0++)
  {
    if (proFile [i0].high != midFlag)
      totalFound ++;
    flag |= proFile [i0].high;
  }
  // A match needs at least two end-point entries and all three kinds of point in the part.
  if ((totalFound < 2) || (flag != allFlags))
    return 0;
/*
** on a ring, append the leading entries so that a run across the ring start is seen
*/
  if (isRing)
  {
    // Entries are repeated from the front up to and including the first non-middle one, so a run
    // that crosses the ring start appears contiguous at the end of the list. Example: mid, end,
    // start, mid becomes mid, end, start, mid, mid, end.
    int runAt = 0;
    pointIndex --;
    if ((proFile [0].high == midFlag) || (proFile [pointIndex].high == midFlag))
    {
      do
      {
        pointIndex ++;
        proFile [pointIndex] = proFile [runAt ++];
      } while (proFile [pointIndex].high == midFlag);
    }
    pointIndex ++;
  }
/*
** look for an end point, middle points and the other end point in that order
*/
  k = 0;
  matched = false;
  // Each pass takes the last of a run of non-middle entries as first, skips the middle entries
  // after it, and takes the next non-middle entry as second. A pair counts only when the two
  // together carry both the start and the end flag. A forward match returns at once. On a ring, a
  // backward match only stores its positions and the search goes on. The final sign then follows
  // the order of the last pair examined.
  while (k < pointIndex)
  {
    while ((k < pointIndex) && (proFile [k].high == midFlag))
      k ++;
    if (k >= pointIndex)
      break;
    do
    {
      first = k;
    } while ((++k < pointIndex) && (proFile [k].high != midFlag));
    if (k >= pointIndex)
      break;
    while ((k < pointIndex) && (proFile [k].high == midFlag))
      k ++;
    if (k >= pointIndex)
      break;
    second = k;
    if ((proFile [first].high | proFile [second].high) != startEndFlags)
      continue;
    matched = true;
    if ((proFile [first].high & startFlag) != 0)
    {
      start.index = proFile [first].low;
      end.index = proFile [second].low;
      return 1;
    }
    start.index = proFile [second].low;
    end.index = proFile [first].low;
    if (!isRing)
      return -1;
  }
  if (matched)
    return first < second ? 1 : -1;
  return 0;
} // classifyOverlap
} // ShapeEditor
