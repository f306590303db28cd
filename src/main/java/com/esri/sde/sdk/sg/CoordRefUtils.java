/*
 * Maintains SgCoordRef objects: static helpers initialise, validate, copy, compare and release
 * them, attach a projection-engine coordinate system (by object, text or code), and set or read
 * the false origins and units that map X/Y, Z and M values into stored integer steps. A ref counts
 * as usable only after initRef writes its signature, which isValidRef checks; clearRef blanks it
 * again. Setters that change units or origins also recompute the matching CRound/HalfSU pair and
 * most reset coordRefId to 0, and that zero id is what makes isSameRef and copyRef fall back to
 * comparing fields. Most methods return 0 for success or a negative error code, and when
 * SgSimpleIntPoint.flowFlag is set a failed check only records its code and execution carries on
 * past the usual early return.
 */
package com.esri.sde.sdk.sg;

import com.esri.sde.sdk.pe.PeCoordinateSystem;
import com.esri.sde.sdk.pe.PeFactory;
import com.esri.sde.sdk.pe.PeProjectionException;

/**
 * Holds only static methods and constants; in objectFlags bit 1 selects units encoding and bit 2
 * double storage, while localFlags records which of M, XY and Z were set from a range so
 * setStorageFlags knows which units to rescale.
 */
class CoordRefUtils
{
    /**
     * A null ref yields SG_ERR_INVALID_ARGUMENT. The signature must be written before anything
     * else because isValidRef, which guards nearly all other methods, accepts only refs carrying
     * it.
     */
    static int initRef(SgCoordRef ref) {
        int retVal = SG_SUCCESS;
        if (ref == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        ref.signature = "CrS";
        // Puts every units value at 1.0 with half steps of 0.5, clears the id and local flags,
        // turns on double storage and drops any coordinate system.
        resetRef(ref);
        return retVal;
    }

    /**
     * Does nothing for a ref that fails isValidRef, so calling it again on the same object does
     * nothing.
     */
    static void clearRef(SgCoordRef ref) {
        if (isValidRef(ref)) {
            if (ref.coordSys != null) {
                try {
                    ref.coordSys.delete();
                } catch (PeProjectionException e) {
                    // A failed delete still drops the reference to the system.
                    ref.coordSys = null;
                }
            }
            if (ref.coordSysText != null) {
                SgConstants.releaseObject(ref.coordSysText);
            }
            // Blanking the signature makes isValidRef reject this object from here on, so the
            // checked methods report SG_ERR_INVALID_COORDREF for it.
            ref.signature = "";
            SgConstants.releaseObject((Object) ref);
        }
    }

    /**
     * Copies srcRef into destRef through assignRef, but skips the copy when both carry the same
     * non-zero coordRefId or isSameRef already finds them equal; ids 7 and 7 skip, while ids 7 and
     * 0 go on to the field comparison.
     */
    static int copyRef(SgCoordRef srcRef, SgCoordRef destRef) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(srcRef) || !isValidRef(destRef)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        // don't assign ourself
        if ((srcRef.coordRefId == 0
             ||
             destRef.coordRefId == 0
             ||
             srcRef.coordRefId != destRef.coordRefId)
            &&
            !isSameRef(destRef, srcRef)) {
            assignRef(destRef, srcRef);
        }
        return retVal;
    }

    /**
     * Returns SG_ERR_INVALID_COORDREF when ref's coordinate system cannot be cloned; a ref with no
     * system succeeds once both arguments pass validation.
     */
    static int cloneCoordSystem(SgCoordRef ref, PeCoordinateSystem pcsCoordSys) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (pcsCoordSys == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        PeCoordinateSystem tmpCS = null;
        if (ref.coordSys != null) {
            try {
                tmpCS = (PeCoordinateSystem) ref.coordSys.clone();
            } catch (CloneNotSupportedException e) {
                retVal = SG_ERR_INVALID_COORDREF;
            }
        }
        return retVal;
    }

    /**
     * Writes ref's coordinate system text, or the word UNKNOWN when it has none, at the start of
     * pcszCS; setCoordSystemName treats that same word as a request to leave the system empty, so
     * the two round-trip.
     */
    static int appendCoordSystemName(SgCoordRef ref, StringBuffer pcszCS) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (pcszCS == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (ref.coordSys != null) {
            // insert at position 0 puts the text before anything already in the buffer rather than
            // after it.
            pcszCS.insert(0, ref.coordSys.toString());
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        pcszCS.insert(0, "UNKNOWN");
        return retVal;
    }

    /**
     * Returns straight after storing the code from PeFactory.getCode. With no coordinate system
     * the code is 0; a projection exception returns its own error code instead.
     */
    static int getCoordSystemCode(SgCoordRef ref, IntHolder cs) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (cs == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (ref.coordSys != null) {
            try {
                cs.value = PeFactory.getCode(ref.coordSys);
                return retVal;
            } catch (PeProjectionException e) {
                retVal = e.getErrorCode();
                if (!SgSimpleIntPoint.flowFlag) return retVal;
            }
        }
        cs.value = 0;
        return retVal;
    }

    /**
     * Both holders must be non-null; unlike the other getters they are written without a check.
     */
    static int getMeasureParams(SgCoordRef ref,
                                DoubleHolder falseM,
                                DoubleHolder mUnits) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        falseM.value = ref.falseM;
        mUnits.value = ref.mUnits;
        return retVal;
    }

    /**
     * mUnits receives not the units but the top of the storable M range: falseM plus INT32_MAX /
     * mUnits, or plus (maxExactLong - 2) / mUnits under units encoding. Example without encoding,
     * falseM 0 and mUnits 1000: the upper bound is about 2147483.645.
     */
    static int getMeasureParamsScaled(SgCoordRef ref,
                                      DoubleHolder falseM,
                                      DoubleHolder mUnits) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (falseM == null
            ||
            mUnits == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        falseM.value = ref.falseM;
        // The units-encoding branch returns here, so the INT32_MAX span below applies to the plain
        // integer and double modes.
        if ((ref.objectFlags & FLAG_UNITS_ENCODING) != 0) {
            mUnits.value = addOffsetStep(falseM.value, ref.mUnits);
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        mUnits.value = addStorageStep(falseM.value, ref.mUnits);
        return retVal;
    }

    /**
     * Double storage is tested first, so a ref with both flag bits set reports SG_STORY_DOUBLE;
     * units encoding alone gives SG_STORY_STORED_INT32 and neither bit gives SG_STORY_INT32.
     */
    static int getStorageType(SgCoordRef ref, IntHolder storageType) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (null == storageType) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if ((ref.objectFlags & FLAG_DOUBLE_STORAGE) != 0) { storageType.value = SG_STORY_DOUBLE;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if ((ref.objectFlags & FLAG_UNITS_ENCODING) != 0) { storageType.value = SG_STORY_STORED_INT32;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        storageType.value =  SG_STORY_INT32;
        return retVal;
    }

    /**
     * An id of 0 means the ref is not tied to a stored id; most setters that change units, origins
     * or system put it back to 0.
     */
    static int getCoordRefId(SgCoordRef ref, IntHolder refId) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (refId == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        refId.value = ref.coordRefId;
        return retVal;
    }

    /**
     * Returns the raw origin and units as stored, with no span added, unlike getXYEnvelope.
     */
    static int getXYParams(SgCoordRef ref,
                           DoubleHolder falseX,
                           DoubleHolder falseY,
                           DoubleHolder xyUnits) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (falseX == null ||
            falseY == null ||
            xyUnits == null) {
            retVal =  SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        falseX.value = ref.falseX;
        falseY.value = ref.falseY;
        xyUnits.value = ref.xyUnits;
        return retVal;
    }

    /**
     * Builds the largest box the current X/Y frame can store: the false origin is the minimum and
     * one full storable span is added on each axis, the same span for X and Y. Example without
     * encoding, falseX 100 and xyUnits 1000: minX 100 and maxX about 100 + 2147483.645.
     */
    static int getXYEnvelope(SgCoordRef ref, SgShapeEnvelope envRect) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (envRect == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        envRect.minX = ref.falseX;
        envRect.minY = ref.falseY;
        if ((ref.objectFlags & FLAG_UNITS_ENCODING) != 0) {
            envRect.maxX = addOffsetStep(envRect.minX, ref.xyUnits);
            envRect.maxY = addOffsetStep(envRect.minY, ref.xyUnits);
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        envRect.maxX = addStorageStep(envRect.minX, ref.xyUnits);
        envRect.maxY = addStorageStep(envRect.minY, ref.xyUnits);
        return retVal;
    }

    static int getZParams(SgCoordRef ref,
                          DoubleHolder falseZ,
                          DoubleHolder zUnits) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (falseZ == null ||
            zUnits == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        falseZ.value =  ref.falseZ;
        zUnits.value =  ref.zUnits;
        return retVal;
    }

    /**
     * Z counterpart of getMeasureParamsScaled: zUnits is overwritten with the top of the storable
     * Z range, not the units.
     */
    static int getZParamsScaled(SgCoordRef ref,
                                DoubleHolder falseZ,
                                DoubleHolder zUnits) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (falseZ == null ||
            zUnits == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        falseZ.value = ref.falseZ;
        if ((ref.objectFlags & FLAG_UNITS_ENCODING) != 0) {
            zUnits.value = addOffsetStep(falseZ.value, ref.zUnits);
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        zUnits.value = addStorageStep(falseZ.value, ref.zUnits);
        return retVal;
    }

    /**
     * Drops the current coordinate system and stores a clone of pcsCoordSys, so the ref never
     * holds the caller's own object; a null argument just leaves the ref with no system.
     */
    static int setCoordSystem(SgCoordRef ref, PeCoordinateSystem pcsCoordSys) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (ref.coordSys != null) {
            try {
                ref.coordSys.delete();
                ref.coordSys = null;
                ref.coordRefId = 0;
            } catch (PeProjectionException e) {
                retVal = e.getErrorCode();
            }
        }
        if (pcsCoordSys != null) {
            try {
                ref.coordSys = (PeCoordinateSystem) pcsCoordSys.clone();
                ref.coordRefId = 0;
            } catch (CloneNotSupportedException e) {
                retVal = SG_ERR_INVALID_COORDREF;
            }
        }
        return retVal;
    }

    /**
     * Empty text fails with SG_ERR_BAD_DATA. The existing system is deleted first; UNKNOWN then
     * leaves the ref with none, while any other text is parsed by PeCoordinateSystem.fromString,
     * and a null result maps to SG_ERR_INVALID_COORD_SYS_STRING.
     */
    static int setCoordSystemName(SgCoordRef ref, String pcszCoordSysString) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (pcszCoordSysString == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (pcszCoordSysString.length() < 1) {
            retVal = SG_ERR_BAD_DATA;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (ref.coordSys != null) {
            try {
                ref.coordSys.delete();
                ref.coordSys = null;
                ref.coordRefId = 0;
            } catch (PeProjectionException e) {
                retVal = e.getErrorCode();
            }
        }
        // compareTo is case-sensitive, so only the exact word UNKNOWN skips parsing; lower-case
        // unknown goes to fromString.
        if (pcszCoordSysString.compareTo("UNKNOWN") != 0) {
            try {
                ref.coordSys = PeCoordinateSystem.fromString(pcszCoordSysString);
                if (ref.coordSys == null) {
                    retVal = SG_ERR_INVALID_COORD_SYS_STRING;
                }
            } catch (PeProjectionException e) {
                retVal = e.getErrorCode();
            }
        }
        return retVal;
    }

    /**
     * Builds the system from a numeric code through PeFactory.factory; a null result gives
     * SG_ERR_INVALID_COORD_SYS_CODE and leaves coordSys null, and coordRefId is cleared in either
     * case.
     */
    static int setCoordSystemByCode(SgCoordRef ref, int cs) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (ref.coordSys != null) {
            try {
                ref.coordSys.delete();
                ref.coordSys = null;
                ref.coordRefId = 0;
            } catch (PeProjectionException e) {
                retVal = e.getErrorCode();
            }
        }
        try {
            ref.coordSys = (PeCoordinateSystem) PeFactory.factory(cs);
            if (ref.coordSys == null) {
                retVal = SG_ERR_INVALID_COORD_SYS_CODE;
            }
            ref.coordRefId = 0;
        } catch (PeProjectionException e) {
            retVal = e.getErrorCode();
        }

        return retVal;
    }

    /**
     * Sets the M origin and units directly; units below 1.0 fail with SG_ERR_BAD_DATA, so 0.5 is
     * rejected and 1.0 accepted. Unlike setMeasureRange it does not set LOCAL_M, so
     * setStorageFlags will not rescale these units later.
     */
    static int setMeasureFrame(SgCoordRef ref,
                               double falseM,
                               double mUnits) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (mUnits < 1.0) {
            retVal = SG_ERR_BAD_DATA;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        ref.falseM =  falseM;
        ref.mUnits =  mUnits;
        DoubleHolder old_scale = new DoubleHolder();
        // mCRound comes from CoordConverter.computeScale on the new units and mHalfSU from passing
        // that through CoordConverter.halve, matching the 1.0 and 0.5 pair resetRef starts with.
        CoordConverter.computeScale(ref.mUnits, old_scale);
        ref.mCRound =  old_scale.value;
        CoordConverter.halve(ref.mCRound, old_scale);
        ref.mHalfSU =  old_scale.value;
        ref.coordRefId = 0;
        return retVal;
    }

    /**
     * Fits the M frame to the span m2 - m1 and puts the origin one step below m1. Example without
     * encoding, m1 10 and m2 20: mUnits = INT32_MAX / 10, about 214748364.5, and falseM = 10 -
     * 1/mUnits, just under 10. Equal or reversed bounds fail with SG_ERR_BAD_DATA.
     */
    static int setMeasureRange(SgCoordRef ref, double m1, double m2) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal =  SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (m2 <= m1) {
            retVal = SG_ERR_BAD_DATA;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        // Under units encoding the span is divided into maxExactLong steps instead of INT32_MAX.
        if ((ref.objectFlags & FLAG_UNITS_ENCODING) != 0) {
            ref.mUnits = toUnitsScale(m2 - m1);
            if (SgSimpleIntPoint.flowFlag) ref.mUnits = toStorageScale(m2 - m1);
        } else {
            ref.mUnits = toStorageScale(m2 - m1);
        }
        ref.falseM = subtractStep(m1, ref.mUnits);
        DoubleHolder scale = new DoubleHolder();
        CoordConverter.computeScale(ref.mUnits, scale);
        ref.mCRound =  scale.value;
        CoordConverter.halve(ref.mCRound, scale);
        ref.mHalfSU = scale.value;
        ref.coordRefId = 0;
        // LOCAL_M marks mUnits as derived from a range, which setStorageFlags checks before
        // rescaling it when the storage mode changes.
        ref.localFlags |= LOCAL_M;
        return retVal;
    }

    /**
     * Switches the ref between SG_STORY_DOUBLE, SG_STORY_INT32 and SG_STORY_STORED_INT32. Leaving
     * units encoding rescales each range-derived units value with toStorageScaled; entering it
     * rescales with fromStorageScaled. Negative flags fail, and a value matching none of the three
     * returns success without change.
     */
    static int setStorageFlags(SgCoordRef ref, int flags) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal =  SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (flags < 0) {
            retVal = SG_ERR_BAD_DATA;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        // Already in the requested mode, so returning here keeps a repeated SG_STORY_STORED_INT32
        // request from scaling the units a second time.
        if ((SG_STORY_DOUBLE == flags
             &&
             (ref.objectFlags  & FLAG_DOUBLE_STORAGE) != 0)
            ||
            (SG_STORY_INT32 == flags
             &&
             (ref.objectFlags & FLAG_DOUBLE_STORAGE) == 0
             &&
             (ref.objectFlags & FLAG_UNITS_ENCODING) == 0)
            ||
            (SG_STORY_STORED_INT32 == flags
             &&
             (ref.objectFlags & FLAG_DOUBLE_STORAGE) == 0
             &&
             (ref.objectFlags & FLAG_UNITS_ENCODING) != 0)) {

            retVal = SG_SUCCESS;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        switch (flags) {
        case SG_STORY_DOUBLE:
        case SG_STORY_INT32:
            {
                // Only units whose localFlags bit is set are converted; values given through the
                // Resolution or Frame setters keep their number. toStorageScaled multiplies by
                // INT32_MAX / maxExactLong, the reciprocal of fromStorageScaled's factor.
                if ((ref.objectFlags & FLAG_UNITS_ENCODING) != 0) {
                    if ((ref.localFlags & LOCAL_M) != 0) ref.mUnits = toStorageScaled(ref.mUnits);
                    if ((ref.localFlags & LOCAL_XY) != 0) ref.xyUnits = toStorageScaled(ref.xyUnits);
                    if ((ref.localFlags & LOCAL_Z) != 0) ref.zUnits = toStorageScaled(ref.zUnits);
                    ref.objectFlags &= ~FLAG_UNITS_ENCODING;
                }
                switch (flags) {
                case SG_STORY_DOUBLE:
                    ref.objectFlags |= FLAG_DOUBLE_STORAGE;
                    if (SgSimpleIntPoint.flowFlag)
                        ref.objectFlags &= ~FLAG_DOUBLE_STORAGE;
                    break;
                case SG_STORY_INT32:
                    ref.objectFlags &= ~FLAG_DOUBLE_STORAGE;
                    break;
                default:
                    break;
                }
                if (SgSimpleIntPoint.flowFlag) break;
                return retVal;
            }
        // Falls to the code after the switch, which converts range-derived units into the encoded
        // scale, sets the encoding bit and clears double storage.
        case SG_STORY_STORED_INT32:
            break;
        default:
            return retVal;
        }
        if ((ref.localFlags & LOCAL_M) != 0)
            ref.mUnits = fromStorageScaled(ref.mUnits);
        if ((ref.localFlags & LOCAL_XY) != 0)
            ref.xyUnits = fromStorageScaled(ref.xyUnits);
        if ((ref.localFlags & LOCAL_Z) != 0)
            ref.zUnits = fromStorageScaled(ref.zUnits);
        ref.objectFlags |= FLAG_UNITS_ENCODING;
        ref.objectFlags &= ~FLAG_DOUBLE_STORAGE;
        return retVal;
    }

    /**
     * Negative ids fail with SG_ERR_BAD_DATA; 0 is accepted and makes the ref compare field by
     * field in isSameRef and copyRef.
     */
    static int setCoordRefId(SgCoordRef ref, int coordRefId) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal =  SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (coordRefId < 0) {
            retVal = SG_ERR_BAD_DATA;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        ref.coordRefId = coordRefId;
        return retVal;
    }

    /**
     * Sets the X/Y origin and units directly; units below 1.0 fail with SG_ERR_BAD_DATA. LOCAL_XY
     * is left unchanged, so setStorageFlags does not rescale units set here, and xyCRound and
     * xyHalfSU are refreshed through CoordConverter as in setMeasureFrame.
     */
    static int setXYResolution(SgCoordRef ref,
                               double falseX,
                               double falseY,
                               double units) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal =  SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (units < 1.0) {
            retVal = SG_ERR_BAD_DATA;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        ref.falseX =  falseX;
        ref.falseY =  falseY;
        ref.xyUnits =  units;
        DoubleHolder scale = new DoubleHolder();
        CoordConverter.computeScale(ref.xyUnits, scale);
        ref.xyCRound =  scale.value;
        CoordConverter.halve(ref.xyCRound, scale);
        ref.xyHalfSU =  scale.value;
        ref.coordRefId = 0;
        return retVal;
    }

    /**
     * Uses the larger of width and height as one span for both axes, so X and Y share a single
     * units value. Example without encoding, envelope 0..100 by 0..50: span 100, xyUnits =
     * INT32_MAX / 100, about 21474836.45, and both false origins sit one step below 0. An envelope
     * with min >= max on either axis gives SG_ERR_INVALID_RECTANGLE.
     */
    static int setXYRangeFromEnvelope(SgCoordRef ref,
                                      SgShapeEnvelope envRect) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (envRect == null) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (envRect.minX >= envRect.maxX
            ||
            envRect.minY >= envRect.maxY) {
            retVal = SG_ERR_INVALID_RECTANGLE;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        double units = SgConstants.maxOf(envRect.maxX - envRect.minX,
                                  envRect.maxY - envRect.minY);
        if ((ref.objectFlags & FLAG_UNITS_ENCODING) != 0) {
            ref.xyUnits = toUnitsScale(units);
            if (SgSimpleIntPoint.flowFlag) ref.xyUnits =
                       toStorageScale(units);
        } else {
            ref.xyUnits =  toStorageScale(units);
        }
        ref.falseX =  subtractStep(envRect.minX, ref.xyUnits);
        ref.falseY =  subtractStep(envRect.minY, ref.xyUnits);
        DoubleHolder scale = new DoubleHolder();
        CoordConverter.computeScale(ref.xyUnits, scale);
        ref.xyCRound =  scale.value;
        CoordConverter.halve(ref.xyCRound, scale);
        ref.xyHalfSU =  scale.value;
        ref.coordRefId = 0;
        ref.localFlags |= LOCAL_XY;
        return retVal;
    }

    /**
     * Z counterpart of setXYResolution: direct origin and units, units below 1.0 rejected, and
     * LOCAL_Z untouched.
     */
    static int setZResolution(SgCoordRef ref,
                              double falseZ,
                              double zUnits) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (zUnits < 1.0) {
            retVal = SG_ERR_BAD_DATA;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        ref.falseZ =  falseZ;
        ref.zUnits =  zUnits;
        DoubleHolder scale = new DoubleHolder();
        CoordConverter.computeScale(ref.zUnits, scale);
        ref.zCRound =  scale.value;
        CoordConverter.halve(ref.zCRound, scale);
        ref.zHalfSU =  scale.value;
        ref.coordRefId = 0;
        return retVal;
    }

    /**
     * Z counterpart of setMeasureRange: the span z2 - z1 sets zUnits, falseZ lands one step below
     * z1 and LOCAL_Z is set.
     */
    static int setZRange(SgCoordRef ref, double z1, double z2) {
        int retVal = SG_SUCCESS;
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (z2 <= z1) {
            retVal = SG_ERR_BAD_DATA;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if ((ref.objectFlags & FLAG_UNITS_ENCODING) != 0) {
            ref.zUnits = toUnitsScale(z2 - z1);
            if (SgSimpleIntPoint.flowFlag) ref.zUnits =
                       toStorageScale(z2 - z1);
        } else {
            ref.zUnits =  toStorageScale(z2 - z1);
        }
        ref.falseZ =  subtractStep(z1, ref.zUnits);
        DoubleHolder scale = new DoubleHolder();
        CoordConverter.computeScale(ref.zUnits, scale);
        ref.zCRound =  scale.value;
        CoordConverter.halve(ref.zCRound, scale);
        ref.zHalfSU =  scale.value;
        ref.coordRefId = 0;
        ref.localFlags |= LOCAL_Z;
        return retVal;
    }

    /**
     * Two valid refs with the same non-zero id match at once, and differing non-zero ids never
     * match. Otherwise units, false origins, flags and coordinate system are compared within
     * tolerances, and the first difference returns false.
     */
    static boolean isSameRef(SgCoordRef ref1, SgCoordRef ref2) {
        // Tolerance for units: a pair counts as different when their gap times the smaller units
        // exceeds half of 1/maxExactLong.
        double re = 1.0 / (2.0 * SgConstants.maxExactLong);
        if (isValidRef(ref1) &&
            isValidRef(ref2) &&
            (ref1.coordRefId == ref2.coordRefId
             ||
             ref1.coordRefId == 0
             ||
             ref2.coordRefId == 0)) {
            if (ref1.coordRefId == ref2.coordRefId && ref1.coordRefId != 0) {
                return true;
            }
            if (ref1.xyUnits != ref2.xyUnits) {
                if (SgConstants.absOf(ref1.xyUnits - ref2.xyUnits)
                    *
                    SgConstants.minOf(ref1.xyUnits, ref2.xyUnits) > re) {
                    return false;
                }
            }
            // Origins may differ by at most half a storage step: with xyUnits 1000, falseX 10.0
            // and 10.0004 give 0.4 and still match, while 10.0006 gives 0.6 and does not.
            if (ref1.falseX != ref2.falseX) {
                if (SgConstants.absOf(ref1.falseX - ref2.falseX)
                    *
                    SgConstants.minOf(ref1.xyUnits, ref2.xyUnits) > 0.5) {
                    return false;
                }
            }
            if (ref1.falseY != ref2.falseY) {
                if (SgConstants.absOf( ref1.falseY - ref2.falseY)
                    *
                    SgConstants.minOf( ref1.xyUnits, ref2.xyUnits) > 0.5) {
                    return false;
                }
            }
            if (ref1.zUnits != ref2.zUnits) {
                if (SgConstants.absOf( ref1.zUnits - ref2.zUnits)
                    *
                    SgConstants.minOf( ref1.zUnits, ref2.zUnits) > re) {
                    return false;
                }
            }
            if (ref1.falseZ != ref2.falseZ) {
                if (SgConstants.absOf( ref1.falseZ - ref2.falseZ)
                    *
                    SgConstants.minOf( ref1.zUnits, ref2.zUnits) > 0.5) {
                    return false;
                }
            }
            if (ref1.mUnits != ref2.mUnits) {
                if (SgConstants.absOf( ref1.mUnits - ref2.mUnits)
                    *
                    SgConstants.minOf( ref1.mUnits, ref2.mUnits) > re) {
                    return false;
                }
            }
            if (ref1.falseM != ref2.falseM) {
                if (SgConstants.absOf( ref1.falseM - ref2.falseM)
                    *
                    SgConstants.minOf( ref1.mUnits, ref2.mUnits) > 0.5) {
                    return false;
                }
            }
            // -4 clears the two low bits, FLAG_UNITS_ENCODING and FLAG_DOUBLE_STORAGE, so a
            // difference in any other bit fails. When neither ref has double storage the
            // difference must be the units-encoding bit, which also fails; a difference involving
            // double storage is tolerated.
            if (ref1.objectFlags != ref2.objectFlags) {
                if ((ref1.objectFlags & -4) !=
                    (ref2.objectFlags & -4)) {
                    return false;
                }
                if ((ref1.objectFlags & FLAG_DOUBLE_STORAGE) == 0 &&
                    (ref2.objectFlags & FLAG_DOUBLE_STORAGE) == 0) {
                    return false;
                }
            }
            // With no system object on either side the stored coordSysText decides: both null or
            // equal text match, one null does not. A ref with a system never matches one without.
            if (null == ref1.coordSys && null == ref2.coordSys) {
                if (ref1.coordSysText != null && ref2.coordSysText != null) {
                    if (ref1.coordSysText.compareTo(ref2.coordSysText) == 0) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else if (ref1.coordSysText == null && ref2.coordSysText == null) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else if (ref1.coordSys != null && ref2.coordSys != null) {
                try {
                    if (ref1.coordSys.isEqual(ref2.coordSys)) {
                        return true;
                    }
                    else {
                        return false;
                    }
                } catch (PeProjectionException e) {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs numPts points of shapePoints through CoordConverter.toIntPoints and back through
     * toShapePoints, one point per iteration with fresh one-element buffers. A numPts of 0 or less
     * skips the loop and returns the validation result.
     */
    static int transformPoints(SgCoordRef ref,
                               ShapePointCursor shapePoints,
                               ZMeasureArray srcZs,
                               ZMeasureArray srcMs,
                               int numPts) {
        int retVal = SG_SUCCESS;
        PointBuffer intPoint = new PointBuffer();
        ZMeasureArray z = new ZMeasureArray();
        ZMeasureArray m = new ZMeasureArray();
        DoubleArray x = new DoubleArray();
        DoubleArray y = new DoubleArray();
        if (!isValidRef(ref)) {
            retVal = SG_ERR_INVALID_COORDREF;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        if (null == shapePoints) {
            retVal = SG_ERR_INVALID_ARGUMENT;
            if (!SgSimpleIntPoint.flowFlag) return retVal;
        }
        for (int i = 0; i < numPts; i++) {
            // With a Z array the value at offset + i is used; without one the null array is passed
            // on at the base offset. M is handled the same way.
            if (srcZs.array != null) {
                z.set(srcZs.array, srcZs.offset + i);
                if (SgSimpleIntPoint.flowFlag) z.set(srcZs.array, srcZs.offset);
            }
            else {
                z.set(srcZs.array, srcZs.offset);
            }
            if (srcMs.array != null) {
                m.set(srcMs.array, srcMs.offset + i);
                if (SgSimpleIntPoint.flowFlag) m.set(srcMs.array, srcMs.offset);
            }
            else {
                m.set(srcMs.array, srcMs.offset);
            }
            intPoint.set(new SgSimpleIntPoint[1], 0);
            x.set(new long[1], 0);
            y.set(new long[1], 0);
            // count is incremented before each point after the first, so for point i it has been
            // raised i times.
            if (i > 0) shapePoints.count++;
            retVal = CoordConverter.toIntPoints(ref, 1, shapePoints,
                                                z, m, intPoint,
                                                x, y);
            // The first failing conversion ends the loop and its code is returned.
            if (retVal != SG_SUCCESS) {
                return retVal;
            }
            retVal = CoordConverter.toShapePoints(ref, 1, false, intPoint, x, y,
                                                  shapePoints,
                                                  z, m);
            if (retVal != SG_SUCCESS) {
                return retVal;
            }
            if (SgSimpleIntPoint.flowFlag) break;
        }
        return retVal;
    }

    /**
     * Accepts a non-null ref carrying the signature written by initRef; clearRef blanks it.
     */
    static boolean isValidRef (SgCoordRef ref) {
        if (ref != null && ref.signature.equals("CrS")) return true;
        return false;
    }

    /**
     * Calls SgCoordRef.assign(ref2, ref1) and then settles the coordinate system: ref1's earlier
     * system is deleted and ref1 gets its own clone of ref2's. Null or identical arguments do
     * nothing.
     */
    static void assignRef(SgCoordRef ref1, SgCoordRef ref2) {
        if (ref1 == null ||
            ref2 == null) return;
        if (ref1 == ref2) return;
        PeCoordinateSystem tmpCS = ref1.coordSys;
        SgCoordRef.assign(ref2, ref1);
        // Putting the saved object back makes the delete below act on ref1's earlier system rather
        // than on whatever assign left in the field, so ref2's system is not deleted through ref1.
        ref1.coordSys = tmpCS;
        // forget the old coordinate system text
        ref1.coordSysText = null;
        if (ref1.coordSys != null) {
            try {
                ref1.coordSys.delete();
                ref1.coordSys = null;
            } catch (PeProjectionException e) {
                ref1.coordSys = null;
            }
        }
        if (ref2.coordSys != null) {
            try {
                ref1.coordSys = (PeCoordinateSystem)ref2.coordSys.clone();
            } catch (CloneNotSupportedException e) {
                ref1.coordSys = null;
            }
        }
    }

    /**
     * Expects a non-null ref and does not check validity. objectFlags 2 is FLAG_DOUBLE_STORAGE
     * alone, so a fresh ref reports SG_STORY_DOUBLE; false origins and coordSysText are left as
     * they were.
     */
    static void resetRef(SgCoordRef ref) {
        ref.xyUnits = 1.0;
        ref.xyCRound = 1.0;
        ref.xyHalfSU = 0.5;
        ref.zUnits = 1.0;
        ref.zCRound = 1.0;
        ref.zHalfSU = 0.5;
        ref.mUnits = 1.0;
        ref.mCRound = 1.0;
        ref.mHalfSU = 0.5;
        ref.coordRefId = 0;
        ref.objectFlags = 2;
        ref.localFlags = 0;
        if (ref.coordSys != null) {
            try {
                ref.coordSys.delete();
                ref.coordSys = null;
            } catch (PeProjectionException e) {
                ref.coordSys = null;
            }
        }
    }

    //  Generic utility functions
    static double toStorageScale(double units) {
        return INT32_MAX / units;
    }

    /**
     * Steps per unit for the units-encoded mode: maxExactLong divided by the span, the counterpart
     * of toStorageScale's INT32_MAX divided by the span.
     */
    static double toUnitsScale(double units) {
        return SgConstants.maxExactLong / units;
    }

    /**
     * Converts a range-derived units value from the encoded scale to the plain integer scale;
     * fromStorageScaled applies the reciprocal factor, so the pair cancels up to rounding.
     */
    static double toStorageScaled(double scale) {
        return INT32_MAX / SgConstants.maxExactLong * scale;
    }

    static double fromStorageScaled(double scale) {
        return SgConstants.maxExactLong / INT32_MAX * scale;
    }

    /**
     * One step is 1/tu, so pos 10 with tu 100 gives 9.99; the range setters use it to put the
     * false origin just below the lower bound.
     */
    static double subtractStep(double pos, double tu) {
        return pos - 1/tu;
    }

    /**
     * Adds the full INT32_MAX-step span, so pos 0 with tu 1000 gives about 2147483.645.
     */
    static double addStorageStep(double pos, double tu) {
        return pos + INT32_MAX / tu;
    }

    /**
     * Units-encoded counterpart that adds maxExactLong - 2 steps instead.
     */
    static double addOffsetStep(double pos, double tu) {
        return pos + (SgConstants.maxExactLong - 2L) / tu;
    }

    // constants
    private static final double INT32_MAX = 2.147483645E09;

    /**
     * Status codes returned by the int-valued methods; 0 is success and every error is negative.
     */
    private static final int SG_SUCCESS = 0;
    private static final int SG_ERR_INVALID_ARGUMENT = -2002;
    private static final int SG_ERR_BAD_DATA = -2003;
    private static final int SG_ERR_INVALID_RECTANGLE = -2022;
    private static final int SG_ERR_INVALID_COORDREF = -2023;
    private static final int SG_ERR_INVALID_COORD_SYS_CODE = -2024;
    private static final int SG_ERR_INVALID_COORD_SYS_STRING = -2025;

    // storage types
    private static final int SG_STORY_DOUBLE = 0;
    /**
     * Values accepted by setStorageFlags and reported by getStorageType.
     */
    private static final int SG_STORY_INT32 = 32;
    private static final int SG_STORY_STORED_INT32 = 64;

    // objectFlags bits
    private static final int FLAG_UNITS_ENCODING = 1;
    /**
     * Bit 2 of objectFlags; resetRef starts a ref with only this bit set.
     */
    private static final int FLAG_DOUBLE_STORAGE = 2;

    // localFlags bits
    private static final int LOCAL_M = 1;
    /**
     * Bits of localFlags marking which dimensions were set from a range and so get rescaled when
     * setStorageFlags changes the encoding.
     */
    private static final int LOCAL_XY = 2;
    private static final int LOCAL_Z = 4;
}
