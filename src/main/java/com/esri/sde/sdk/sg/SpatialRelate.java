/*
 * Decides whether a staged shape and a second shape satisfy one of the numbered relations passed
 * to relate. A first switch rejects pairs early from their extents, or settles relation 13 by
 * staging the second shape and counting crossings. Unoriented shapes then get their polygon area
 * stored in mMax, ShapeRelator.computeRelation fills the mask and matrix, and a second switch
 * tests the bits that relation needs. relate returns 0 on a match and -2000 otherwise, apart from
 * -2018 and -2004 from the staging steps.
 */
package com.esri.sde.sdk.sg;

class SpatialRelate {
    static int relate(StagedShape state, SgShape shape, int relation, Mask mask, int[][] matrix, boolean exact) {
        boolean fallThrough = SgSimpleIntPoint.c;
        Mask result = mask;
        Mask partialMask = new Mask();
        SgShape base = state.shape;
        SgShape target = shape;
        StagedShape tempState = new StagedShape();
        // Cleared first, so early rejections hand back an empty mask.
        mask.bits = 0;
        switch(relation) {
        case 0:
        case 1:
            // Strict comparisons let extents that only touch go on to the full test; without
            // exact, any overlap counts as a match.
            if (base.extent.minX > target.extent.maxX || base.extent.minY > target.extent.maxY || base.extent.maxX < target.extent.minX || base.extent.maxY < target.extent.minY) {
                return -2000;
            }
            
            if (!exact) {
                return 0;
            }
            break;
        case 9:
            // Relation 9 needs the first extent inside the second, shared edges allowed, and 10
            // needs the reverse; 11 and 12 reject any shared edge.
            if (base.extent.minX < target.extent.minX || base.extent.maxX > target.extent.maxX || base.extent.minY < target.extent.minY || base.extent.maxY > target.extent.maxY) {
                return -2000;
            }
            break;
        case 10:
            if (target.extent.minX < base.extent.minX || target.extent.maxX > base.extent.maxX || target.extent.minY < base.extent.minY || target.extent.maxY > base.extent.maxY) {
                return -2000;
            }
            break;
        case 11:
            if (base.extent.minX <= target.extent.minX || base.extent.maxX >= target.extent.maxX || base.extent.minY <= target.extent.minY || base.extent.maxY >= target.extent.maxY) {
                return -2000;
            }
            break;
        case 12:
            if (target.extent.minX <= base.extent.minX || target.extent.maxX >= base.extent.maxX || target.extent.minY <= base.extent.minY || target.extent.maxY >= base.extent.maxY) {
                return -2000;
            }
            break;
        case 13: {
            if ((target.flags & 8) == 0) {
                return -2000;
            }
            
            tempState.shape = target;
            tempState.reset();
            Object splitContext = null;
            int chainStatus = RelateEngine.stageShape(tempState, (ENVELOPE) splitContext);
            if (chainStatus == -2018) {
                return -2018;
            }
            
            if (chainStatus != 0) {
                return -2004;
            }
            
            // Counts crossings of the first shape's first point against the staged second shape. A
            // nonzero count is a match, and the mask gets 32768 plus 0x80; otherwise it gets 32768
            // alone.
            chainStatus = RelateEngine.countCrossings(base.points[0], tempState);
            SgConstants.releaseObject(tempState);
            mask.bits = 32768;
            if (chainStatus != 0) {
                mask.bits |= 0x80;
            }
            
            return chainStatus != 0 ? 0 : -2000;
        }
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 14:
        case 16:
        default:
            break;
        case 15:
            // Relation 15 requires identical extents, flags and point counts before the full test.
            if (base.extent.minX != target.extent.minX || base.extent.minY != target.extent.minY || base.extent.maxX != target.extent.maxX || base.extent.maxY != target.extent.maxY || base.flags != target.flags || base.numPoints != target.numPoints) {
                return -2000;
            }
        }
        
        // A shape without flag value 1 that is not yet oriented gets its area stored in mMax and
        // is marked oriented before computeRelation runs.
        if ((base.flags & 1) == 0 && !ShapeFlags.isOriented(base)) {
            base.mMax = PolygonMath.polygonArea(base);
            ShapeFlags.setOriented(base, true);
        }
        
        if ((target.flags & 1) == 0 && !ShapeFlags.isOriented(target)) {
            target.mMax = PolygonMath.polygonArea(target);
            ShapeFlags.setOriented(target, true);
        }
        
        int status = ShapeRelator.computeRelation(state, target, result, matrix);
        if (status == -2000) {
            status = -2004;
        } else if (status == -2018) {
            return status;
        }
        
        Mask maskAlias = result;
        // partialMask keeps the bits 1, 2, 4 and 32; relations 8, 11 and 12 need all of them
        // clear, while 6 and 16 accept any of them.
        partialMask.bits = result.bits & 0x27;
        
        switch(relation) {
        case 0:
        case 1:
            // 32768 alone is what computeRelation starts from: the shapes share nothing.
            status = (result.bits & 0x7FFF) != 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 2:
            status = (result.bits & 2) != 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 3:
            status = (result.bits & 1) != 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 4:
            status = (result.bits & 0x38) != 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 5:
            status = (result.bits & 0x23) != 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 6:
        case 16:
            status = (result.bits & (0x80 | partialMask.bits)) != 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 7:
            status = (result.bits & 0x80) != 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 8:
            status = (result.bits & 0x80) != 0 && partialMask.bits == 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 9:
            status = (result.bits & 0x800) != 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 10:
            status = (result.bits & 0x1000) != 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 11:
            status = (result.bits & 0x800) != 0 && partialMask.bits == 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 12:
            status = (result.bits & 0x1000) != 0 && partialMask.bits == 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 15:
            status = (result.bits & 0x40) != 0 ? 1 : 0;
            if (!fallThrough) {
                break;
            }
        case 13:
            status = (result.bits & 0x80) != 0 ? 1 : 0;
            if (status != 0) {
                // A set 0x80 bit is confirmed by counting crossings the other way, from the second
                // shape's first point against state.
                status = RelateEngine.countCrossings(target.points[0], state);
            }
            break;
        default:
            break;
        }
        
        // Any nonzero status, whether a bit test or a crossing count, maps to 0; zero maps to
        // -2000.
        if (status != 0) {
            return 0;
        }
        
        return -2000;
    }
}
