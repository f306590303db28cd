/*
 * Finds where two arcs cross on an integer grid. intersect works on shifted clones of both
 * triples. Concentric triples are settled by matching and testing endpoints. Otherwise the two
 * circle equations are solved in floating point, and each root is rounded to the grid, shifted
 * back and kept only if isOnBoth accepts it. When exactly two points result, insertSorted orders
 * them relative to the first triple's first point. SgSimpleIntPoint.breakLoops is read here but
 * never set, and it changes several branches.
 */
package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// ArcArcIntersector
//
// Compute points of intersection for a pair of point triples. Each triple is
// handled as a circle around its third point with radius 'area'; candidate
// points must pass the containment test of both triples.
// ----------------------------------------------------------------------------

class ArcArcIntersector
{

	/**
	 * Compute up to 2 points of intersection between 2 point triples
	 * @param pointT1 first triple
	 * @param pointT2 second triple
	 * @param RaOut array to hold output points
	 * @return number of points written to RaOut
	 */
	static int intersect( PointTriple pointT1, PointTriple pointT2, PointCursor RaOut )
	{
		double R_dx, R_dy, R_r, R_x1, R_y1, R_x2, R_y2, R_rr1, R_rr2, R_xx1, R_yy1, R_xx2, R_yy2 ;
		double R_u1, R_v1, R_u2, R_v2, R_q, R_bq, R_k, R_a, R_b, R_c, R_2a ;
		boolean R_flipped ;
		// Decides whether the two-root loop runs; only the tangent branch can clear it.
		boolean R_solve = true ;
		// One scratch point is reused for every candidate, so each kept candidate is cloned before
		// it is stored.
		SgSimpleIntPoint R_p = new Point2D(0L, 0L) ;
		// Counts the points written to RaOut.items from index 0; it is the value returned.
		int R_i = 0 ;
		// The clones are shifted below, but the containment tests use the unshifted pointT1 and
		// pointT2, so each candidate is shifted back before it is tested.
		PointTriple R_t1 = (PointTriple) pointT1.clone() ;
		PointTriple R_t2 = (PointTriple) pointT2.clone() ;
		long R_gbx, R_gby ;


		// shift centers, put all positive, with (0,0) in the corner
		R_gbx = Math.min( R_t1.third.x, R_t2.third.x ) ;
		R_gby = Math.min( R_t1.third.y, R_t2.third.y ) ;
		// Shifting by the smaller coordinates makes both centers non-negative; for example,
		// centers (10,50) and (30,20) become (0,30) and (20,0).
		R_t1.third.x -= R_gbx ;
		R_t1.third.y -= R_gby ;
		R_t2.third.x -= R_gbx ;
		R_t2.third.y -= R_gby ;

		// if pair of triples both in same location
		if ( (R_t1.third.x == R_t2.third.x) && (R_t1.third.y == R_t2.third.y) )
		{
			// if one is bigger than the other
			if ( ((R_t1.area > R_t2.area) ? R_t1.area - R_t2.area : R_t2.area - R_t1.area) > 1.5 )
				return 0 ;

			// get points
			if ( PointComparators.compareSimplePoints( R_t1.first, R_t2.first ) == 0 )
			{
				// Concentric triples whose areas differ by more than 1.5 were already rejected;
				// endpoints the two triples share are taken first as exact intersections.
				RaOut.items[R_i++] = (SgSimpleIntPoint) R_t1.first.clone() ;
				// With breakLoops set, a first point that equals both endpoints of the other
				// triple is stored twice.
				if ( SgSimpleIntPoint.breakLoops
						&& PointComparators.compareSimplePoints( R_t1.first, R_t2.second ) == 0 )
					RaOut.items[R_i++] = (SgSimpleIntPoint) R_t1.first.clone() ;
			}
			else if ( PointComparators.compareSimplePoints( R_t1.first, R_t2.second ) == 0 )
				RaOut.items[R_i++] = (SgSimpleIntPoint) R_t1.first.clone() ;
			// The same matching is repeated for the first triple's second point, so two shared
			// endpoints give two results.
			if ( PointComparators.compareSimplePoints( R_t1.second, R_t2.first ) == 0 )
			{
				RaOut.items[R_i++] = (SgSimpleIntPoint) R_t1.second.clone() ;
				if ( SgSimpleIntPoint.breakLoops
						&& PointComparators.compareSimplePoints( R_t1.second, R_t2.second ) == 0 )
					RaOut.items[R_i++] = (SgSimpleIntPoint) R_t1.second.clone() ;
			}
			else if ( PointComparators.compareSimplePoints( R_t1.second, R_t2.second ) == 0 )
				RaOut.items[R_i++] = (SgSimpleIntPoint) R_t1.second.clone() ;
			// Endpoints lying on both triples fill up to two results, skipping a candidate equal
			// to the point already stored when exactly one is stored.
			if ( R_i<2 && (isOnBoth( R_t2.first, pointT1, pointT2 )==1) &&
				(R_i!=1 || PointComparators.compareSimplePoints( R_t2.first, RaOut.current() )!=0) )
				RaOut.items[R_i++] = (SgSimpleIntPoint) R_t2.first.clone() ;
			if ( R_i<2 && (isOnBoth( R_t2.second, pointT1, pointT2 )==1) &&
				(R_i!=1 || PointComparators.compareSimplePoints( R_t2.second, RaOut.current() )!=0) )
				RaOut.items[R_i++] = (SgSimpleIntPoint) R_t2.second.clone() ;
			if ( R_i<2 && (isOnBoth( R_t1.first, pointT1, pointT2 )==1) &&
				(R_i!=1 || PointComparators.compareSimplePoints( R_t1.first, RaOut.current() )!=0) )
				RaOut.items[R_i++] = (SgSimpleIntPoint) R_t1.first.clone() ;
			if ( R_i<2 && (isOnBoth( R_t1.second, pointT1, pointT2 )==1) &&
				(R_i!=1 || PointComparators.compareSimplePoints( R_t1.second, RaOut.current() )!=0) )
				RaOut.items[R_i++] = (SgSimpleIntPoint) R_t1.second.clone() ;
			// Only a result of exactly two points is reordered; one or none are returned as found.
			if ( R_i == 2 )
				insertSorted( R_t1.first, RaOut ) ;
			return R_i ;
		}

		// if triples are too far apart
		R_dx = R_t2.third.x - R_t1.third.x ;
		R_dy = R_t2.third.y - R_t1.third.y ;
		// Quick reject: with radii 3 and 4, a center gap of 8 on either axis exceeds the sum of 7,
		// so the circles cannot meet.
		R_r  = R_t1.area + R_t2.area ;
		if ( (Math.abs(R_dx) > R_r) || (Math.abs(R_dy) > R_r) )
			return 0 ;

		//
		// intersect the two circles; the axis with the larger center
		// difference is used as the divisor
		//
		R_x1  = R_t1.third.x ;
		// Working from the shifted centers keeps the squared terms smaller than they would be with
		// raw coordinates.
		R_y1  = R_t1.third.y ;
		R_x2  = R_t2.third.x ;
		R_y2  = R_t2.third.y ;
		R_rr1 = R_t1.area * R_t1.area ;
		R_rr2 = R_t2.area * R_t2.area ;
		R_xx1 = R_x1*R_x1 ;
		R_yy1 = R_y1*R_y1 ;
		R_xx2 = R_x2*R_x2 ;
		R_yy2 = R_y2*R_y2 ;
		// Solving along the axis with the larger center gap keeps the divisor R_q away from zero;
		// equal gaps use the unflipped form.
		if ( (R_dx*R_dx > R_dy*R_dy) && !SgSimpleIntPoint.breakLoops )
		{
			// When flipped, u is y and v is x, so the line is solved as x in terms of y.
			R_u1 = R_y1 ;
			R_v1 = R_x1 ;
			R_u2 = R_y2 ;
			R_v2 = R_x2 ;
			R_flipped = true ;
		}
		else
		{
			R_u1 = R_x1 ;
			R_v1 = R_y1 ;
			R_u2 = R_x2 ;
			R_v2 = R_y2 ;
			R_flipped = false ;
		}
		// Subtracting the circle equations gives the line v = R_bq*u + R_k. Putting that into
		// circle 1 gives a*u*u - b*u + const = 0, and R_c is its discriminant.
		R_q  = (R_v2-R_v1)*2.0 ;
		// Take centers (0,0) and (0,6), both with radius 5. Unflipped, q is 12, R_bq is 0, R_k is
		// 3, a is 1, b is 0 and R_c is 64, so the plus root gives s = 4 and the point (4,3).
		R_bq = (R_u2-R_u1)*2.0/-R_q ;
		R_k  = (R_xx2+R_yy2-R_xx1-R_yy1+R_rr1-R_rr2)/R_q ;
		R_a  = R_bq*R_bq + 1.0 ;
		R_b  = -(((R_k-R_v1)*R_bq - R_u1)*2.0) ;
		R_c  = R_b*R_b - 4.0*R_a*(R_xx1+R_yy1+R_k*R_k-R_v1*R_k*2.0-R_rr1) ;
		// A negative discriminant means the circles do not meet, so no points are returned.
		if ( R_c < 0.0 )
			return 0 ;
		// The shared denominator of both roots.
		R_2a = R_a*2.0 ;
		// A zero discriminant is a tangent with a single candidate point.
		if ( R_c == 0.0 )
		{
			// With a zero discriminant, both roots reduce to b / 2a.
			double R_s = R_b / R_2a ;
			// Adding 0.5 before the int cast rounds to the nearest integer, so 2.6 gives 3 and 2.4
			// gives 2.
			double R_w = R_s*R_bq + R_k + 0.5 ;
			double R_t = R_s + 0.5 ;
			// R_t is the solved axis and R_w the value on the line, so they swap back to x and y
			// when flipped.
			R_p.x = (int) (R_flipped ? R_w : R_t) ;
			R_p.y = (int) (R_flipped ? R_t : R_w) ;
			R_p.x += R_gbx ;
			R_p.y += R_gby ;

			// The candidate is kept only if it passes both triples' containment tests after being
			// shifted back.
			if ( isOnBoth( R_p, pointT1, pointT2 ) != 1 )
				R_solve = false ;
			else
			{
				RaOut.items[R_i++] = (SgSimpleIntPoint) R_p.clone() ;
				// With breakLoops clear, a kept tangent point ends the search. With it set, the
				// root loop still runs and may add a point.
				R_solve = SgSimpleIntPoint.breakLoops ;
			}
		}

		if ( R_solve )
		{
			double R_sqrt = Math.sqrt(R_c) ;
			int R_n = 0;
			// Tries both roots, or only the plus root when breakLoops is set.
			while (R_n < 2)
			{
				// The first pass uses the plus root; R_sqrt is then negated to give the minus
				// root.
				double R_s = (R_b + R_sqrt) / R_2a ;
				double R_w = R_s*R_bq + R_k + 0.5 ;
				double R_t = R_s + 0.5 ;
				R_p.x = (int) (R_flipped ? R_w : R_t) ;
				R_p.y = (int) (R_flipped ? R_t : R_w) ;
				R_p.x += R_gbx ;
				R_p.y += R_gby ;
				// Each root is tested on its own, so either one may be dropped while the other is
				// kept.
				if ( isOnBoth( R_p, pointT1, pointT2 ) == 1 )
					RaOut.items[R_i++] = (SgSimpleIntPoint) R_p.clone() ;
				++R_n;
				R_sqrt = -R_sqrt ;
				if ( SgSimpleIntPoint.breakLoops )
					break;
			}

			// Two roots that round to the same integer point are reported only once.
			if ( (R_i == 2) && (RaOut.at(0).x == RaOut.at(1).x) && (RaOut.at(0).y == RaOut.at(1).y) )
				R_i = 1 ;
		}

		// The circle-solution results are ordered the same way as the concentric ones.
		if ( R_i == 2 )
			insertSorted( R_t1.first, RaOut ) ;

		return R_i ;
	}






	// ------------------------------------------------------------------------
	// insertSorted
	//
	// Put the two output points in order with respect to R_new.
	// ------------------------------------------------------------------------

	static void insertSorted( SgSimpleIntPoint R_new, PointCursor RaOut )
	{
		// Swaps in place at RaOut.index and RaOut.index+1, through a cloned temporary.
		SgSimpleIntPoint R_tp ;

		// Swap when the second point equals R_new, or when the first point differs from R_new and
		// the turn from R_new through first to second is negative.
		if (    ((RaOut.at(1).x == R_new.x) && (RaOut.at(1).y == R_new.y))
				|| (((RaOut.current().x != R_new.x) || (RaOut.current().y != R_new.y))
				&& (PolygonMath.side( R_new, RaOut.current(), RaOut.at(1) ) < 0.0)) )
		{
			R_tp = (SgSimpleIntPoint) RaOut.current().clone() ;
			RaOut.items[RaOut.index]   = (SgSimpleIntPoint) RaOut.at(1).clone() ;
			RaOut.items[RaOut.index+1] = (SgSimpleIntPoint) R_tp.clone() ;
		}

		return ;
	}





	// ------------------------------------------------------------------------
	// isOnBoth
	// ------------------------------------------------------------------------

	static int isOnBoth( SgSimpleIntPoint R_pt, PointTriple RaA, PointTriple RaB )
	{
		// Returns 1 only when both containsPoint calls return exactly 1; any other result counts
		// as not contained.
		return (TriangleTest.containsPoint( R_pt, RaA )==1) &&
		(TriangleTest.containsPoint( R_pt, RaB )==1) ? 1 : 0 ;
	}

} // ----- end of class ArcArcIntersector -----
