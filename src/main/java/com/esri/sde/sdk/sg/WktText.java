package com.esri.sde.sdk.sg;

// Converts shapes to and from Well Known Text (WKT)
class WktText
{
	// destination string may already have WKX data in it - don't zero out!
	// return: an ArcSDE error code
	static int toWkt(SgShape shape, IntHolder geomType,
						  int maxStringLength, StringBuffer wktStr)
	{
		// geomType is in/out and must not be null. A value of 0 asks for the type to be derived
		// and written back. Any other value is used as given, and only appendTypeName checks it,
		// returning -2041 outside 4-27. Output is appended to wktStr, and maxStringLength bounds
		// the whole buffer, not just the new text.
		if (!ShapeOps.isValid(shape))
			return -2001;

		if (null == wktStr)
			return -2002;

		int status = 0;

		if (geomType.value == 0)  // derive the WKT type from the shape
		{
			status = getWktTypeCode(shape, geomType);
			if (status != 0)
				return status;
		}

		// The name goes in before the empty check, so an empty shape yields e.g. "POINT EMPTY".
		// The name's trailing space separates it from what follows.
		status = appendTypeName(geomType.value, wktStr);
		if (status != 0)
			return status;

		if (!ShapeProperties.isEmpty(shape))
		{
			status = writeGeometry(shape, geomType.value, maxStringLength, wktStr);
		}
		else
		{
			wktStr.append("EMPTY"); // the string is ready to receive this
		}

		return status;
	}

	// parses WKT text into the shape, checking the WKT type against the allowed shape type
	static int validateWktType(int shapeTypeMask, String wktStr,
									IntHolder wktType, SgShape shape)
	{
		if (!ShapeOps.isValid(shape))
			return -2001;

		if (ShapeOps.isFlagged(shape))
			return -2036;

		if ((wktStr == null) || (wktType == null))
			return -2002;

		if (!ShapeOps.hasCoordRef(shape))
			return -2023;

		// The header pass must come first, because its comma and paren counts size the arrays that
		// the coordinate pass fills.
		WktParseState parseState = new WktParseState();
		int status = parseWktHeader(wktStr, parseState);
		if (status != 0)
			return status;

		wktType.value = parseState.type;

		// A mask equal to a base code accepts that base and its M, Z and ZM variants. Any other
		// mask, including 0, accepts every type. wktType is already set, so the caller sees the
		// parsed type even on -2044.
		switch (shapeTypeMask)
		{
		case 0x0000000C:  // 12:    // only simple lines
			if ((parseState.type != 12) && (parseState.type != 13) &&
				(parseState.type != 14) && (parseState.type != 15))
				status = -2044;
			break;

		case 0x00000004:  // 4: // only simple points
			if ((parseState.type != 4) && (parseState.type != 5) &&
				(parseState.type != 6) && (parseState.type != 7))
				status = -2044;
			break;

		case 0x00000008:  // 8: // only multi-points
			if ((parseState.type != 8) && (parseState.type != 9) &&
				(parseState.type != 10) && (parseState.type != 11))
				status = -2044;
			break;

		case 0x00000010:  //16: // only simple polys
			if ((parseState.type != 16) && (parseState.type != 17) &&
				(parseState.type != 18) && (parseState.type != 19))
				status = -2044;
			break;

		case 0x00000014:  // 20: // only multi-linestrings
			if ((parseState.type != 20) && (parseState.type != 21) &&
				(parseState.type != 22) && (parseState.type != 23))
				status = -2044;
			break;

		case 0x00000018:  // 24: // only multi-polygons
			if ((parseState.type != 24) && (parseState.type != 25) &&
				(parseState.type != 26) && (parseState.type != 27))
				status = -2044;
			break;

		default:
			break;
		}

		if (status != 0)
			return status;

		if (parseState.pointCount > 0)	// allocate part & point containers
		{
			status = allocateParseArrays(parseState);
			if (status != 0)
				return status;

			status = parseWktCoordinates(wktStr, parseState);
			if (status != 0)
			{
				releaseParseArrays(parseState);
				return status;
			}
		}

		status = buildShape(parseState, shape);
		releaseParseArrays(parseState);

		return status;
	}

	// Calculates and returns a maximum possible string length of
	// the shape in Well Known Text (WKT) format
	static int estimateWktSize(SgShape shape, IntHolder wktSize)
	{
		IntHolder numPoints = new IntHolder(0);
		if (!ShapeOps.isValid(shape))
			return -2001;

		if (wktSize == null)
			return -2002;

		// If the vertex count fails, wktSize is left untouched and that status is returned.
		int status = ShapeUtils.getPartVertexCount(shape, 0, 0, numPoints);
		if (0 == status)
		{
			addSizeEstimate(shape.flags, numPoints.value,
							(shape.pointIds != null),
							(shape.pointFlags != null),
							wktSize);
		}
		return status;
	}

	static int parseWktHeader(String wktStr, WktParseState parseState)
	{
		char[] wktData = wktStr.toCharArray();
		Flag hasZ = new Flag();
		Flag hasM = new Flag();
		IntHolder tokenLen = new IntHolder();
		IntHolder tokenStart = new IntHolder();
		IntHolder pos = new IntHolder();
		int wktStrLen, endTypeName, i;

		// parse for type, dimensionality

		wktStrLen = wktStr.length();

		int status = readToken(wktData, tokenLen, tokenStart);	// tokenStart must be at char 0
		if (status != 0)
			return status;
		if (tokenLen.value == 0)	// only the type text, e.g. the empty form
			tokenStart.value = wktStrLen;
		String typeName = new String(wktData, 0, tokenStart.value);
		typeName = typeName.trim();

		char[] firstTokens = typeName.toCharArray();
		endTypeName = 0;
		for (i = 0; i < firstTokens.length; i++)
		{
			if (Character.isWhitespace(firstTokens[i]))
			{
				endTypeName = i;
				break;
			}
		}
		if (endTypeName > 0) // there is something after the first token
		{
			String modifiers = (typeName.substring(endTypeName)).trim();
			typeName = typeName.substring(0, endTypeName);
			if (modifiers != "")
			{
				// Only exactly M, Z, ZM or MZ, in any case, set a dimension. Anything else, such
				// as "Z M", leaves the type 2-D. The type name ends at the first whitespace, so
				// "POINTZ" is an unknown name and gets -2041.
				if (modifiers.compareToIgnoreCase("M") == 0)
				{
					hasM.value = true;
				}
				if (modifiers.compareToIgnoreCase("Z") == 0)
				{
					hasZ.value = true;
				}
				if ((modifiers.compareToIgnoreCase("ZM") == 0) ||
					(modifiers.compareToIgnoreCase("MZ") == 0))
				{
					hasM.value = true;
					hasZ.value = true;
				}
			}
		}

		// Type codes are a base per geometry plus 1 for M, 2 for Z and 3 for ZM. The bases are 4
		// point, 8 multipoint, 12 linestring, 16 polygon, 20 multilinestring and 24 multipolygon.
		// LINESTRING ZM is 12 + 3 = 15.
		if (typeName.trim().compareToIgnoreCase("point") == 0)
		{
			if (hasZ.value && hasM.value)
				parseState.type = 7; // Z&M
			else if (hasZ.value)
				parseState.type = 6; // Z
			else if (hasM.value)
				parseState.type = 5; // M
			else
				parseState.type = 4;
		} // point
		else if (typeName.trim().compareToIgnoreCase("multipoint") == 0)
		{
			if (hasZ.value && hasM.value)
				parseState.type = 11; // Z&M
			else if (hasZ.value)
				parseState.type = 10; // Z
			else if (hasM.value)
				parseState.type = 9; // M
			else
				parseState.type = 8;
		} // multipoint
		else if (typeName.trim().compareToIgnoreCase("linestring") == 0)
		{
			if (hasZ.value && hasM.value)
				parseState.type = 15; // Z&M
			else if (hasZ.value)
				parseState.type = 14; // Z
			else if (hasM.value)
				parseState.type = 13; // M
			else
				parseState.type = 12;
		} // linestring
		else if (typeName.trim().compareToIgnoreCase("polygon") == 0)
		{
			if (hasZ.value && hasM.value)
				parseState.type = 19; // Z&M
			else if (hasZ.value)
				parseState.type = 18; // Z
			else if (hasM.value)
				parseState.type = 17; // M
			else
				parseState.type = 16;
		} // polygon
		else if (typeName.trim().compareToIgnoreCase("multilinestring") == 0)
		{
			if (hasZ.value && hasM.value)
				parseState.type = 23; // Z&M
			else if (hasZ.value)
				parseState.type = 22; // Z
			else if (hasM.value)
				parseState.type = 21; // M
			else
				parseState.type = 20;
		} // multilinestring
		else if (typeName.trim().compareToIgnoreCase("multipolygon") == 0)
		{
			if (hasZ.value && hasM.value)
				parseState.type = 27; // Z&M
			else if (hasZ.value)
				parseState.type = 26; // Z
			else if (hasM.value)
				parseState.type = 25; // M
			else
				parseState.type = 24;
		} // multipolygon
		else
			return -2041;

		// tokens counted: (),
		IntHolder nestLevel = new IntHolder(0);
		IntHolder ntos = new IntHolder(0); // number of closing parens

		// Every comma separates either two points or two groups, so commas + 1 equals the total
		// point count at any nesting depth. Example: MULTIPOLYGON (((0 0,1 0,1 1,0 0)),((2 2,3 2,3
		// 3,2 2))) has 3 + 1 + 3 = 7 commas, so pointCount is 8, one per vertex.
		parseState.pointCount = 1;
		parseState.partCount = 0;
		pos.value = tokenStart.value;

		// count tokens in string
		while (pos.value < wktStrLen)
		{
			if (wktData[pos.value] == ',')
			{
				parseState.pointCount++;
			}
			if (wktData[pos.value] == '(')
			{
				nestLevel.value++;
			}
			if (wktData[pos.value] == ')')
			{
				ntos.value++;
				// nestLevel only grows, so it counts the '(' seen so far. A ')' with ntos ==
				// nestLevel - 1 brings the depth back to 1, which means it closes a direct child
				// of the outer list. MULTIPOLYGON (((a),(h)),((b))) counts 2 here, one per
				// polygon. Only multi-polygons keep this count; the switch below replaces it for
				// every other type.
				if (ntos.value == (nestLevel.value - 1))
				{
					parseState.partCount++;
				}
			}
			pos.value++;
		}

		// Only the totals are compared, so ")(" balances here. The order of parens is checked
		// during coordinate parsing.
		if (nestLevel.value != ntos.value)  // paren mismatch
			return -2045;

		// a simple point holds exactly one coordinate
		if (((4 == parseState.type) || (5 == parseState.type) ||
			(6 == parseState.type) || (7 == parseState.type)) &&
			(parseState.pointCount != 1))
			return -2047;

		// no parentheses at all
		if (nestLevel.value == 0)
		{
			status = readToken(wktData, tokenLen, tokenStart);
			if (status != 0)
				return status;

			String[] emptyStr = new String(wktData, 0, tokenStart.value).trim().split("\\s+");
			if ((tokenLen.value != 0) || (emptyStr[emptyStr.length - 1].compareToIgnoreCase("empty") != 0))
				return -2046;

			parseState.pointCount = 0;
			parseState.partCount = 1;
			return status;
		}

		switch (parseState.type)
		{
		case 4:		// simple point
		case 5:		// simple point with M
		case 6:		// simple point with Z
		case 7:		// simple point with Z & M
		case 12:    // simple linestring
		case 13:    // simple linestring with M
		case 14:    // simple linestring with Z
		case 15:    // simple linestring with Z & M
			// Points and linestrings allow a single level of parentheses; a deeper one gets -2047.
			if (nestLevel.value > 1)
				return -2047;
			else
				parseState.partCount = 1;
			break;

		case 8:     // multi-point
		case 9:		// multi-point with M
		case 10:    // multi-point with Z
		case 11:    // multi-point with Z & M
			// Multipoint coordinates must not be wrapped one by one: MULTIPOINT (1 2, 3 4) passes,
			// while MULTIPOINT ((1 2), (3 4)) gets -2046. Each point becomes its own part.
			if (nestLevel.value > 1)
				return -2046;
			else
				parseState.partCount = parseState.pointCount;
			break;

		case 16:	// polygon
		case 17:	// polygon with M
		case 18:    // polygon with Z
		case 19:    // polygon with Z & M
			// A polygon needs at least two levels, and all its rings count as one part.
			if (nestLevel.value > 1)
				parseState.partCount = 1;
			else
				return -2046;
			break;

		case 20:       // multi-linestring
		case 21:       // multi-linestring with M
		case 22:       // multi-linestring with Z
		case 23:       // multi-linestring with Z & M
			// Without the outer list, nestLevel - 1 is the number of linestrings.
			if (nestLevel.value > 1)
				parseState.partCount = nestLevel.value - 1;
			else
				return -2046;

			break;

		case 24:       // multi-polygon
		case 25:       // multi-polygon with M
		case 26:       // multi-polygon with Z
		case 27:       // multi-polygon with Z & M
			// A multipolygon needs at least three levels. partCount keeps the polygon count from
			// the loop above.
			if (nestLevel.value <= 2)
				return -2046;

			break;

		default:
			return -2046;
		}

		return status;
	}

	// get the next token and set start to its position (values may be 0-length)
	static int readToken(char[] wkt, IntHolder length, IntHolder start)
	{
		// Scanning starts at start.value, and start is left on the token found, never past it.
		// Callers must add length to their position before the next call. Letters and whitespace
		// are stepped over in state 0, so for a header such as "LINESTRING ZM (" the first token
		// is the '('. If the text ends before any token, the result is 0 with length 0.
		// checkTrailingTokens reads that as the end of input, and the header scan as text that holds
		// only the type name, such as the empty form. Every other caller rejects it.
		int i = 0;
		int state = 0;

		i = start.value;
		length.value = 0;

		while ((i < wkt.length) && (wkt[i] != 0x00))
		{
			switch (state)
			{
			case 0:      // skip letters and whitespace
				if (Character.isLetter(wkt[i]) || Character.isWhitespace(wkt[i]))
				{
					i++;
				}
				else
				{
					state = 1;
				}
				break;

			case 1:     // next non-whitespace
				if ((wkt[i] == '(') || (wkt[i] == ')') || (wkt[i] == ','))
				{
					state = 10;
					start.value = i;
					length.value = 1;
				}
				else
				{
					state = 2;
				}
				break;

			case 2:     // numeric or single sign ?
				// A sign may only be the first char of a number. "-3-4" or "--1" reaches state 100
				// and gets -2046. A sign after whitespace starts a new token, so "1 -2" is read as
				// two numbers.
				if ((wkt[i] == '+') || (wkt[i] == '-')) // a second sign is computed as an error
				{
					if (length.value > 0) // sign already found - too many
						state = 100;
					else					// set start at sign
					{
						start.value = i;
						length.value++;
						i++;
					}
				}
				else if (((wkt[i] >= '0') && (wkt[i] <= '9')) || (wkt[i] == '.'))
				{
					if (length.value == 0)
					{
						start.value = i;
					}
					length.value++;
					i++;				// accumulate numeric string
				}
				else if (length.value > 0) // something other than a digit
				{
					state = 10;          // must be done
				}
				else					// found some other chars
				{
					state = 3;
				}
				break;

			// Any other run, such as "*#", becomes one token up to the next letter, digit, paren
			// or comma. parseDoubleValue then rejects it.
			case 3:  // collect real token (no signs or digits at front)
				if (Character.isLetterOrDigit(wkt[i]) ||
					(wkt[i] == '(') || (wkt[i] == ')') || (wkt[i] == ','))
				{
					state = 10;
				}
				else
				{
					if (length.value == 0)
					{
						start.value = i;
					}
					length.value++;
					i++;
				}
				break;

			case 10: // done
				return 0;

			case 100: // error if numeric and two signs encountered
				start.value = 0;
				length.value = 0;
				return -2046;
			}
		}
		return 0;
	}

    static int parseWktCoordinates(String wktStr, WktParseState parseState)
    {
		// arrays are writeable for points, z, and m values
		int status = 0;
	
		char[] wktData = wktStr.toCharArray();
		String text = null;
		Flag hasZ = new Flag();
		Flag hasM = new Flag();
		int endTypeName = 0;
		int i = 0;
		IntHolder tokenStart = new IntHolder();
		IntHolder tokenLen = new IntHolder();
		IntHolder tokenEnd = new IntHolder();
		IntHolder numPoints = new IntHolder();
		ShapePointCursor points = new ShapePointCursor(); // keeps an index for readable array
		DoubleArrayHolder zVals = new DoubleArrayHolder();
		DoubleArrayHolder mVals = new DoubleArrayHolder();
	
		points.setArray(parseState.points, 0);       // container for coords
		zVals.set(parseState.zValues, 0);      // for z and m values
		mVals.set(parseState.mValues, 0);
	
		// parse for type, dimensionality, and dimension size
	
		status = readToken(wktData, tokenLen, tokenStart);   // tokenStart must be at char 0
		if (status != 0)
			return status;
	
		text = new String(wktData, 0, tokenStart.value);
		text = text.trim();
	
		char[] firstTokens = text.toCharArray();
		endTypeName = 0;
		for (i = 0; i < firstTokens.length; i++)
		{
			if (Character.isWhitespace(firstTokens[i]))
			{
				endTypeName = i;
				break;
			}
		}
		if (endTypeName > 0) // there is something after the first token
		{
			// this should be M or Z
			text = (text.substring(endTypeName)).trim();
			if (text != "")
			{
				if (text.compareToIgnoreCase("M") == 0)
				{
					hasM.value = true;
				}
				if (text.compareToIgnoreCase("Z") == 0)
				{
					hasZ.value = true;
				}
				if ((text.compareToIgnoreCase("ZM") == 0) ||
					(text.compareToIgnoreCase("MZ") == 0))
				{
					hasM.value = true;
					hasZ.value = true;
				}
			}
		} // end parse for Z M ZM...
	
		switch (parseState.type)
		{
		case 4:		// simple point with X Y
		case 5:		// simple point with X Y M
		case 6:		// simple point with X Y Z
		case 7:		// simple point with X Y Z M
		case 8:		// multi-point with X Y
		case 9:		// multi-point with X Y M
		case 10:    // multi-point with X Y Z
		case 11:    // multi-point with X Y Z M
		case 12:    // simple linestring with X Y
		case 13:    // simple linestring with X Y M
		case 14:    // simple linestring with X Y Z
		case 15:    // simple linestring with X Y Z M
			// Types 4-15 hold a single group, and tokenStart already sits on its '(' after the
			// header scan above.
			status = parseGroup(wktData, parseState.type, tokenEnd, numPoints, points,
								zVals, mVals, tokenStart);
			if (status != 0)
				return status;
	
			if (parseState.pointCount != numPoints.value)  // all counted points must have been read
				return -2046;
	
			// done with coordinate reading.
			// just double check for trailing tokens
			tokenStart.value = tokenEnd.value;
			status = checkTrailingTokens(wktData, tokenStart);
			break;

		case 16:		// polygon with X Y
		case 17:		// polygon with X Y M
		case 18:    // polygon with X Y Z
		case 19:    // polygon with X Y Z M
		case 20:	// multi-linestring with X Y
		case 21:	// multi-linestring with X Y M
		case 22:    // multi-linestring with X Y Z
		case 23:    // multi-linestring with X Y Z M
		case 24:       // multi-polygon with X Y
		case 25:       // multi-polygon with X Y M
		case 26:       // multi-polygon with X Y Z
		case 27:       // multi-polygon with X Y Z M
			status = parseCoordinateList(wktData, parseState, tokenStart);
			break;
	
		default:
			status = -2046;
			break;
		}
	
		return status;
	} // end parseWktCoordinates

	static int parseCoordinateList(char[] wktData, WktParseState parseState, IntHolder pos)
	{
		int status = 0;
	
		IntHolder tokenLen = new IntHolder(0);
		IntHolder groupCount = new IntHolder(0);
	
		boolean isPolygon = false;
		boolean isMultiLineString = false;
		int n = 0;
	
		ShapePointCursor points = new ShapePointCursor();
		DoubleArrayHolder zVals = new DoubleArrayHolder();
		DoubleArrayHolder mVals = new DoubleArrayHolder();
	
		int numPoints = 0;
		String token = null;
	
		points.setArray(parseState.points, 0);       // container for coords
		zVals.set(parseState.zValues, 0);      // for z and m values
		mVals.set(parseState.mValues, 0);
	
		// read-in points until no more tokens  (ring1, ring2, .. ringn)
		status = readToken(wktData, tokenLen, pos);
		if (status != 0)
			return status;
	
		// pos arrives on the outer '(' found by the header scan and is consumed here. parseGroup
		// then reads each group's own '('.
		token = new String(wktData, pos.value, tokenLen.value);
		if (token.compareToIgnoreCase("(") != 0)
		return -2046;
	
		pos.value += tokenLen.value;
	
		// isPolygon holds only for the multi-polygon types 24-27; for them each polygon is a group
		// of rings and partSizes gets one entry per polygon. Single polygons (16-19) take neither
		// branch, so their rings are read as one run of points and partSizes[0] stays 0.
		isPolygon = ((parseState.type == 24) || (parseState.type == 26) ||
					 (parseState.type == 25) || (parseState.type == 27));   // multi-poly types
	
		isMultiLineString = ((parseState.type == 20) || (parseState.type == 22) ||
							 (parseState.type == 21) || (parseState.type == 23));   // multi-linestring types;
	
		if (isPolygon)
		{
			status = readToken(wktData, tokenLen, pos);
			if (status != 0)
				return status;
	
			token = new String(wktData, pos.value, tokenLen.value);
			if (token.compareToIgnoreCase("(") != 0)
				return -2046;
	
			pos.value += tokenLen.value;
	
			parseState.partSizes[n] = points.count;  // set part offset
			n++;
		}
	
		do
		{
			if (isMultiLineString)
			{
				// partSizes holds start offsets into the flat point array, not sizes.
				// MULTILINESTRING ((0 0,1 1),(2 2,3 3,4 4)) gives {0, 2}.
				parseState.partSizes[n] = points.count;  // set offset to next part below
				n++;
			}
	
			if (parseState.zValues != null)
				zVals.offset = points.count;      // for z and m values
	
			if (parseState.mValues != null)
				mVals.offset = points.count;
	
			status = parseGroup(wktData, parseState.type, tokenLen, groupCount, points,
								zVals, mVals, pos);
			if (status != 0)
				return status;
	
			numPoints += groupCount.value;
	
			// check for end of group
			status = readToken(wktData, tokenLen, pos);
			if (status != 0)
				return status;
	
			token = new String(wktData, pos.value, tokenLen.value);
			if (token.compareToIgnoreCase(")") == 0)  // group done
			{
				if (!isPolygon)  // shape done
				{
					if (parseState.pointCount != numPoints)
						return -2046;  // verify no of points read
					pos.value += tokenLen.value;
					break;
				}
	
				pos.value += tokenLen.value;
				status = readToken(wktData, tokenLen, pos);
				if (status != 0)
					return status;
	
				token = new String(wktData, pos.value, tokenLen.value);
				// After a polygon's ')', a ')' ends the multipolygon, and a ',' must be followed
				// by the next polygon's '('.
				if (token.compareToIgnoreCase(")") == 0) // define ends here
				{
					if (parseState.pointCount != numPoints)
						return -2046;  // verify no of points read
	
					pos.value += tokenLen.value;
					break;
				}
	
				if (token.compareToIgnoreCase(",") != 0)
					return -2046;
	
				pos.value += tokenLen.value;
	
				// another polygon follows: ),(
				status = readToken(wktData, tokenLen, pos);
				if (status != 0)
					return status;
	
				token = new String(wktData, pos.value, tokenLen.value);
				if (token.compareToIgnoreCase("(") != 0)
					return -2046;
	
				pos.value += tokenLen.value;
	
				parseState.partSizes[n] = points.count;  // define start of new part
				n++;
				continue;
			}
	
			if (token.compareToIgnoreCase(",") != 0)  // not the end, then must be more
				return -2046;
	
			// move next token off pos and start group read again
			pos.value += tokenLen.value;
		} while (true);
	
		// verify no trailing tokens
		status = checkTrailingTokens(wktData, pos);
		return status;
	}
	
	// read one parenthesized group of coordinates; groupEnd receives the position after ")"
	static int parseGroup(char[] wktData, short type, IntHolder groupEnd, IntHolder count,
								  ShapePointCursor points, DoubleArrayHolder zVals,
								  DoubleArrayHolder mVals, IntHolder pos)
	{
		int status = 0;
		IntHolder tokenLen = new IntHolder(0);
		String token = null;
	
		count.value = 0; 		// number of points read in this group
		groupEnd.value = -1;
	
		// check initial token for "("
		status = readToken(wktData, tokenLen, pos);
		if (status != 0)
			return status;
	
		token = new String(wktData, pos.value, tokenLen.value);
		if (token.compareToIgnoreCase("(") != 0)
			return -2046;
	
		pos.value += tokenLen.value;
	
		// read values until ")"
		while ((status = readToken(wktData, tokenLen, pos)) == 0)
		{
			token = new String(wktData, pos.value, tokenLen.value);
			if (token.compareToIgnoreCase(")") == 0)
			{
				pos.value += tokenLen.value;
				groupEnd.value = pos.value;
				return 0;
			}
	
			if (count.value > 0)  // points are separated by commas
			{
				if (token.compareToIgnoreCase(",") != 0)
					return -2046;
	
				pos.value += tokenLen.value;
			}
	
			status = parsePoint(wktData, type, count.value, tokenLen, points, zVals, mVals, pos);
			if (status != 0)
				return status;
			count.value++;
		}
	
		return status;
	}
	
	// read one point at pos; pointEnd receives the position after it
	static int parsePoint(char[] wktData, short type, int i, IntHolder pointEnd,
								  ShapePointCursor points, DoubleArrayHolder zVals,
								  DoubleArrayHolder mVals, IntHolder pos)
	{
		int status = 0;
		IntHolder tokenLen = new IntHolder(0);
		DoubleHolder z = new DoubleHolder(0.0);
	
		status = readToken(wktData, tokenLen, pos);
		if (status != 0)
			return status;
	
		if ((tokenLen.value != 0) && (parseDoubleValue(new String(wktData, pos.value, tokenLen.value),
												  		z) == 1))
		{
			points.array[points.count] = new SgSimpleShapePoint();
			points.array[points.count].x = z.value;
		}
		else
			return -2046;
	
		pos.value += tokenLen.value;
	
		status = readToken(wktData, tokenLen, pos);
		if (status != 0)
			return status;
	
		if ((tokenLen.value != 0) && (parseDoubleValue(new String(wktData, pos.value, tokenLen.value),
												  		z) == 1))
		{
			points.array[points.count].y = z.value;
		}
		else
			return -2046;
	
		pos.value += tokenLen.value;
	
		// Values are read in the order X Y Z M. Whether a Z or M value is expected comes only from
		// the arrays allocated for the header type, not from the text. points.count advances only
		// after the whole point is read, so a failed point is not counted.
		if (zVals.array != null) // for Z or M values
		{
			zVals.offset = points.count;
			status = readToken(wktData, tokenLen, pos);
			if (status != 0)
				return status;
	
			if ((tokenLen.value != 0) && (parseDoubleValue(new String(wktData, pos.value, tokenLen.value),
														   z)) == 1)
			{
				zVals.array[zVals.offset] = z.value;
			}
			else
				return -2046;
	
			pos.value += tokenLen.value;
		}
	
		if (mVals.array != null)
		{
			mVals.offset = points.count;
			status = readToken(wktData, tokenLen, pos);
			if (status != 0)
				return status;
	
			if ((tokenLen.value != 0) && (parseDoubleValue(new String(wktData, pos.value, tokenLen.value),
														   z) == 1))
			{
				mVals.array[mVals.offset] = z.value;
			}
			else
				return -2046;
	
			pos.value += tokenLen.value;
		}
	
		points.count++;
		pointEnd.value = pos.value;
	
		return status;
	}
	
	/**
	 * pos on the last character counts as the end, whatever that character is. Otherwise any token
	 * of length > 0 from pos on gives -2046.
	 */
	static int checkTrailingTokens(final char[] wktData, IntHolder pos)
	{
		int status = 0;
		IntHolder tokenLen = new IntHolder(0);
	
		if (pos.value == (wktData.length - 1))
			return status;
	
		status = readToken(wktData, tokenLen, pos); // trailing token
		if ((status == 0) && (tokenLen.value > 0))
			status = -2046;
	
		return status;
	}
	
	static int appendTypeName(int wktType, StringBuffer wktStr)
	{
		int status = 0;
		switch (wktType)
		{
		case 4:			// simple point
			wktStr.append("POINT ");              // ready for coordinate string
			break;
		case 5:			// simple point with M
			wktStr.append("POINT M ");              // ready for coordinate string
			break;
		case 6:		// simple point with Z
			wktStr.append("POINT Z ");              // ready for coordinate string
			break;
		case 7:		// simple point with Z & M
			wktStr.append("POINT ZM ");             // ready for coordinate string
			break;
		case 8:		// multi-point with X Y
			wktStr.append("MULTIPOINT ");              // ready for coordinate string
			break;
		case 9:		// multi-point with X Y M
			wktStr.append("MULTIPOINT M ");              // ready for coordinate string
			break;
		case 10:    // multi-point with X Y Z
			wktStr.append("MULTIPOINT Z ");              // ready for coordinate string
			break;
		case 11:    // multi-point with X Y Z M
			wktStr.append("MULTIPOINT ZM ");             // ready for coordinate string
			break;
		case 12:    // simple linestring with X Y
			wktStr.append("LINESTRING ");              // ready for coordinate string
			break;
		case 13:    // simple linestring with X Y M
			wktStr.append("LINESTRING M ");              // ready for coordinate string
			break;
		case 14:    // simple linestring with X Y Z
			wktStr.append("LINESTRING Z ");              // ready for coordinate string
			break;
		case 15:    // simple linestring with X Y Z M
			wktStr.append("LINESTRING ZM ");             // ready for coordinate string
			break;
		case 16:	// polygon with X Y
			wktStr.append("POLYGON ");              // ready for coordinate string
			break;
		case 17:	// polygon with X Y M
			wktStr.append("POLYGON M ");              // ready for coordinate string
			break;
		case 18:    // polygon with X Y Z
			wktStr.append("POLYGON Z ");              // ready for coordinate string
			break;
		case 19:    // polygon with X Y Z M
			wktStr.append("POLYGON ZM ");             // ready for coordinate string
			break;
		case 20:	// multi-linestring with X Y
			wktStr.append("MULTILINESTRING ");              // ready for coordinate string
			break;
		case 21:	// multi-linestring with X Y M
			wktStr.append("MULTILINESTRING M ");              // ready for coordinate string
			break;
		case 22:    // multi-linestring with X Y Z
			wktStr.append("MULTILINESTRING Z ");              // ready for coordinate string
			break;
		case 23:    // multi-linestring with X Y Z M
			wktStr.append("MULTILINESTRING ZM ");             // ready for coordinate string
			break;
		case 24:    // multi-polygon with X Y
			wktStr.append("MULTIPOLYGON ");              // ready for coordinate string
			break;
		case 25:    // multi-polygon with X Y M
			wktStr.append("MULTIPOLYGON M ");              // ready for coordinate string
			break;
		case 26:    // multi-polygon with X Y Z
			wktStr.append("MULTIPOLYGON Z ");              // ready for coordinate string
			break;
		case 27:    // multi-polygon with X Y Z M
			wktStr.append("MULTIPOLYGON ZM ");             // ready for coordinate string
			break;
		default:
			status = -2041;
		} //select Case wktType.value
		return status;
	} // end appendTypeName
	
	static int writeGeometry(SgShape shape, int type, int maxStringChars,
									 StringBuffer outputStr)
	{
		int status = 0;
		int shapeFlags = 0;
		int numParts = 0;
		int numVertices = 0;
		int numInnerRings = 0;
		IntHolder iNumParts = new IntHolder(0);
		IntHolder numRangeVertices = new IntHolder(0);
		IntHolder iNumInnerRings = new IntHolder(0);
		IntHolder iShapeFlags = new IntHolder(0);
		IntArrayHolder partOffsets = new IntArrayHolder();
		IntArrayHolder innerRingOffsets = new IntArrayHolder();
		double dx = 0, dy = 0;
		DoubleArrayHolder zVals = new DoubleArrayHolder();
		DoubleArrayHolder mVals = new DoubleArrayHolder();
		SgSimpleShapePoint sgPoint = null;
		ShapePointCursor shapePoints = new ShapePointCursor();
	
		status = ShapeUtils.getShapeFlags(shape, iShapeFlags);
		if (status != 0)
			return status;
	
		shapeFlags = iShapeFlags.value;
		// Flags 0 means an empty shape, so EMPTY is written and no containers are set up.
		if (shapeFlags == 0)
		{
			outputStr.append("EMPTY");
			return status;
		}
	
		boolean isMeasured = ShapeProperties.isMeasured(shape);
		boolean hasZ = ShapeProperties.hasZ(shape);
	
		status = ShapeUtils.getNumPoints(shape, iNumParts, iNumInnerRings);
		if (status != 0)
			return status;
	
		numParts = iNumParts.value;
		numInnerRings = iNumInnerRings.value;
	
		status = ShapeUtils.getPartVertexCount(shape, 0, 0, numRangeVertices);
		if (status != 0)
			return status;
	
		numVertices = numRangeVertices.value;
	
		// set up shape part/ring containers
		if (numParts > 0)
		{
			// One slot more than numParts, so the end of the last part can be stored below.
			partOffsets.set(new int[numParts + 1], 0);
			if (partOffsets == null)
				return -2018;
		}
		else
		{
			partOffsets.values = null;
		}
	
		// Inner ring offsets exist only when flag 8 is set, which is also part of 264. Polygon and
		// multipolygon output index them.
		if ((numInnerRings > 0) && ((shapeFlags & 8) != 0))
		{
			innerRingOffsets.set(new int[numInnerRings + 1], 0);
			if (innerRingOffsets.values == null)
				return -2018;
		}
		else
		{
			innerRingOffsets.values = null;
		}
	
		if (numRangeVertices.value == 1)
		{
			shapePoints.setArray(new SgSimpleShapePoint[] { sgPoint }, 0);
			if (hasZ)
			{
				zVals.set(new double[] { dx }, 0);
				if (isMeasured)
					mVals.set(new double[] { dy }, 0);
				else
					mVals.array = null;
			}
			else
			{
				zVals.array = null;
				if (isMeasured)
					mVals.set(new double[] { dy }, 0);
				else
					mVals.array = null;
			}
		}
		else  // not just one point, step through vertex lists
		{
			// setup points
			shapePoints.setArray(new SgSimpleShapePoint[numRangeVertices.value], 0);
			if (shapePoints.array == null)
				return -2018;
	
			if (hasZ)
			{
				zVals.set(new double[numRangeVertices.value], 0);
				if (zVals.array == null)
					return -2018;
			}
			else
			{
				zVals.array = null;
			}
	
			if (isMeasured)
			{
				mVals.set(new double[numRangeVertices.value], 0);
				if (mVals.array == null)
					return -2018;
			}
			else
			{
				mVals.array = null;
			}
		}
	
		// fill in containers
		status = ShapeUtils.transformPoints(shape, new SgRotationType(1),
											partOffsets, innerRingOffsets, shapePoints,
											zVals, mVals);
	
		if (status != 0)
			return status;
	
		switch (type)
		{
		case 4:
		case 5:
		case 6:
		case 7:
			status = writePointList(0, 1, shapePoints, zVals, mVals,
									maxStringChars, outputStr);
			break;

		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			status = writePointList(0, numVertices, shapePoints, zVals,
									mVals, maxStringChars, outputStr);
			break;

		case 16:
		case 17:
		case 18:
		case 19:
			// writeRings reads offsets[j + 1], so the extra slot from numInnerRings + 1 must hold
			// the vertex total as the end of the last ring.
			innerRingOffsets.values[numInnerRings] = numVertices;
			status = writeRings(0, numInnerRings, numVertices, innerRingOffsets,
								shapePoints, zVals, mVals, maxStringChars, outputStr);
			break;

		case 20:
		case 21:
		case 22:
		case 23:
			// The same end sentinel, here in the extra slot from numParts + 1.
			partOffsets.values[numParts] = numVertices;
			status = writeRings(0, numParts, numVertices, partOffsets,
								shapePoints, zVals, mVals, maxStringChars, outputStr);
			break;

		case 24:
		case 25:
		case 26:
		case 27:
			// In this case partOffsets is read as ring indexes into innerRingOffsets, and
			// innerRingOffsets as vertex indexes. These sentinels let the last polygon and its
			// last ring use [i + 1] as their end. Example: polygons with 2 and 1 rings read
			// partOffsets {0, 2, 3}.
			partOffsets.values[numParts] = numInnerRings;
			innerRingOffsets.values[numInnerRings] = numVertices;
	
			// for each part
			outputStr.append("(");
			for (int i = 0; i < numParts; i++)
			{
				if (status != 0)
					break;
	
				status = writeRings(partOffsets.values[i], partOffsets.values[i + 1], numVertices,
									innerRingOffsets, shapePoints, zVals, mVals, maxStringChars,
									outputStr);

				if (status == 0)  // it fit, close ring & check for next part
				{
					if (outputStr.length() > maxStringChars - 2) // leave 2 chars for final parens
						status = -2042;
					else
						outputStr.append(",");
				}
			} // for numParts
	
			// Overwrites the last ',' with ')'. With no parts, it overwrites the opening '('
			// instead.
			outputStr.replace(outputStr.length() - 1, outputStr.length(), ")");
			break;

		default:
			break;
		} // select Case type

		if (numVertices > 1)
		{
			SgConstants.releaseObject(shapePoints);
			if (hasZ)
			{
				SgConstants.releaseObject(zVals);
				if (isMeasured)
					SgConstants.releaseObject(mVals);
			}
			else if (isMeasured)
				SgConstants.releaseObject(mVals);
		}
	
		if (partOffsets != null)
			SgConstants.releaseObject(partOffsets);
	
		if (innerRingOffsets != null)
			SgConstants.releaseObject(innerRingOffsets);
	
		return status;
	}
	
	static int writePointList(int i, int n, ShapePointCursor sgPoints,
									  DoubleArrayHolder zVals, DoubleArrayHolder mVals,
									  int maxStringChars, StringBuffer workString)
	{
		int status = 0;
		int j = 0;
		String coNums = null;
		CoordFormatter cpeRounder = new CoordFormatter();
	
		if (workString.length() > maxStringChars - 2)  // leaves 2 characters sparing for trailing parens
			return -2042;
	
		// could go past available string space, must test
		workString.append("(");
		for (j = i; (j < n) && (status == 0); j++)
		{
			if ((zVals.array == null) && (mVals.array == null))
			{
				coNums = " " + cpeRounder.format(sgPoints.array[j].x) + " " + cpeRounder.format(sgPoints.array[j].y) + ",";
				// The limit counts the whole buffer, including any text that was there before
				// toWkt. Example: with max 100, a buffer at 80 chars and a 20-char entry, 80 + 20
				// + 1 = 101 > 100, so the result is -2042.
				if (workString.length() + coNums.length() + 1 > maxStringChars)
				{
					status = -2042;
					break;
				}
				else
				{
					workString.append(coNums);
				}
			}
			else if (zVals.array != null) // Z values
			{
				if (mVals.array != null) // M and Z
				{
					coNums = " " + cpeRounder.format(sgPoints.array[j].x) + " " + cpeRounder.format(sgPoints.array[j].y) + " " + cpeRounder.format(zVals.array[j]) 
							 + " " + cpeRounder.format(mVals.array[j]) + ",";
					if (workString.length() + coNums.length() + 1 > maxStringChars)
						status = -2042;
					else
					{
						workString.append(coNums);
					}
				} // if hasM
				else
				{
					coNums = " " + cpeRounder.format(sgPoints.array[j].x) + " " + cpeRounder.format(sgPoints.array[j].y) + " " + cpeRounder.format(zVals.array[j]) + ",";
					if (workString.length() + coNums.length() + 1 > maxStringChars)
						status = -2042;
					else
						workString.append(coNums);
				}
			} // else hasZ
			else // M values only
			{
				coNums = " " + cpeRounder.format(sgPoints.array[j].x) + " " + cpeRounder.format(sgPoints.array[j].y) + " " + cpeRounder.format(mVals.array[j]) + ",";
				if (workString.length() + coNums.length() + 1 > maxStringChars)
					status = -2042;
				else
					workString.append(coNums);
			}
		} // for n
	
		// Each point is appended with a trailing comma, and the last char is then overwritten with
		// ')': "( 1 2, 3 4," becomes "( 1 2, 3 4)". With no points, the '(' itself becomes ')'.
		// The replacement also runs after -2042, so the partial text stays in the buffer.
		workString.replace(workString.length() - 1, workString.length(), ")");
		return status;
	}
	
	/**
	 * Writes offsets i..n-1 as point lists, each bounded by offsets[j] and offsets[j + 1], so
	 * offsets must hold n + 1 valid entries. The closing works as in writePointList: the trailing
	 * comma, or the '(' when empty, becomes ')'.
	 */
	static int writeRings(int i, int n, int numVertices, IntArrayHolder partOffsets, ShapePointCursor points,
								  DoubleArrayHolder zVals, DoubleArrayHolder mVals, int maxStringChars, StringBuffer workString)
	{
		int status = 0;
		int j = 0;
	
		if (workString.length() > maxStringChars - 2) // leave 2 chars for final parens
			return -2042;
	
		workString.append("(");
		for (j = i; (j < n) && (status == 0); j++)
		{
			status = writePointList(partOffsets.values[j], partOffsets.values[j + 1], points,
									zVals, mVals, maxStringChars, workString);
	
			if (status == 0)  // fit string, check for kickout
			{
				if (workString.length() > maxStringChars - 2)
					status = -2042;
				else
					workString.append(",");
			}
		} // for n
	
		workString.replace(workString.length() - 1, workString.length(), ")");
		return status;
	} // end writeRings
	
	// parts sized by partCount, points and Z/M values by pointCount
	static int allocateParseArrays(WktParseState pState)
	{
		if (pState.partCount > 0)
		{
			pState.partSizes = new int[pState.partCount];
			if (pState.partSizes == null)
				return -2018;
		}
		else
		{
			pState.partSizes = null;
		}
	
		if (pState.pointCount > 0)
		{
			pState.points = new SgSimpleShapePoint[pState.pointCount];
			if (null == pState.points)
				return -2018;
	
			// Z arrays are made for codes with (type & 2) != 0, that is 6, 7, 10, 11 and so on.
			if ((pState.type == 6) || (pState.type == 7) ||    // points
				(pState.type == 10) || (pState.type == 11) ||  // multipoints
				(pState.type == 14) || (pState.type == 15) ||  // linestrings
				(pState.type == 22) || (pState.type == 23) ||  // multilinestrings
				(pState.type == 26) || (pState.type == 27) ||  // multipolygons
				(pState.type == 18) || (pState.type == 19))     // polygons
			{
				pState.zValues = new double[pState.pointCount];
				if (pState.zValues == null)
					return -2018;  // XYZ
			}
	
			// M arrays are made for codes with (type & 1) != 0, that is 5, 7, 9, 11 and so on.
			if ((pState.type == 5) || (pState.type == 7) ||      // points
				(pState.type == 9) || (pState.type == 11) ||     // multipoints
				(pState.type == 13) || (pState.type == 15) ||   // linestrings
				(pState.type == 21) || (pState.type == 23) ||   // multilinestrings
				(pState.type == 25) || (pState.type == 27) ||   // multipolygons
				(pState.type == 17) || (pState.type == 19))     // polygons
			{
				pState.mValues = new double[pState.pointCount];
				if (pState.mValues == null)
					return -2018;
			}
		}
		return 0;
	}

	static int buildShape(WktParseState parseState, SgShape wktShp)
	{
		ShapePointCursor shapePoints = new ShapePointCursor();
		DoubleArrayHolder zVals = new DoubleArrayHolder();
		DoubleArrayHolder mVals = new DoubleArrayHolder();
		IntArrayHolder partSizes = new IntArrayHolder();
		int status = 0;
	
		shapePoints.setArray(parseState.points, 0);       // container for coords
		zVals.set(parseState.zValues, 0);      // for z and m values
		mVals.set(parseState.mValues, 0);
		partSizes.set(parseState.partSizes, 0);
	
		if (parseState.pointCount > 0)
		{
			// geom types
			switch (parseState.type)
			{
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				status = ShapeBuilder.finishShape(parseState.pointCount, shapePoints,
												  zVals, mVals, wktShp);
				return status; // type point or multi-point
			case 12:
			case 13:
			case 14:
			case 15:
			case 20:
			case 21:
			case 22:
			case 23:
				// A nonzero result from buildSegmentsType4 is not returned. buildSegmentsType2 is
				// tried on the same data, and its status is final.
				status = ShapeBuilder.buildSegmentsType4(parseState.pointCount, parseState.partCount,
														 partSizes, shapePoints, zVals, mVals, wktShp);
				if (status == 0)
					return status;
	
				status = ShapeBuilder.buildSegmentsType2(parseState.pointCount, parseState.partCount,
														 partSizes, shapePoints, zVals, mVals, wktShp);
				return status;
	
			case 16:
			case 17:
			case 18:
			case 19:
			case 24:
			case 25:
			case 26:
			case 27:
				status = ShapeBuilder.buildPolyline(parseState.pointCount, parseState.partCount,
												    partSizes, shapePoints, zVals, mVals, wktShp);
				return status;
			default:
				return -2041;
			}
		}
	
		// With pointCount 0 no geometry is built, and the status from ShapePartEditor.makeNil is
		// returned.
		status = ShapePartEditor.makeNil(wktShp);
		return status;
	}

	static void releaseParseArrays(WktParseState parseState)
	{
		if (parseState.partSizes != null)
			SgConstants.releaseObject(parseState.partSizes);
		if (parseState.points != null)
			SgConstants.releaseObject(parseState.points);
		if (parseState.zValues != null)
			SgConstants.releaseObject(parseState.zValues);
		if (parseState.mValues != null)
			SgConstants.releaseObject(parseState.mValues);
	}
	
	static void addSizeEstimate(short shapeFlags, int numVertices,
			                            boolean hasPointIds, boolean hasPointFlags,
			                            IntHolder totalWktStrLength)
	{
		// reserve some space for dimension, parens, and separators
		totalWktStrLength.value = 30;
		// The result overwrites totalWktStrLength rather than adding to it. A 10-vertex line with
		// neither ids nor flags gives 30 + 51 * 10 = 540, and a point gives 131. Flags outside
		// these cases keep 30.
		switch (shapeFlags)
		{
		case 0:
			break;
	
		case 1: // simple point
		    totalWktStrLength.value += 101;
			break;

		case 2:
		case 4:
		case 8:
		case 257:
		case 258:
		case 260:
		case 264:
			if (hasPointIds && hasPointFlags)
			{
				totalWktStrLength.value += (101 * numVertices);
			}
			else if (hasPointFlags || hasPointIds)
			{
				totalWktStrLength.value += (76 * numVertices);
			}
			else
			{
				totalWktStrLength.value += (51 * numVertices);
			}
	
			break;
		}
	}

	static int getWktTypeCode(SgShape shape, IntHolder wktType)
	{

		int status = 0;
		IntHolder shapeFlags = new IntHolder();
		IntHolder wktTypeCode = new IntHolder();
	
		if (wktType == null)
		return -2002;
	
		status = ShapeUtils.getShapeFlags(shape, shapeFlags);
		if (status != 0)
			return status;
	
		boolean isMeasured = ShapeProperties.isMeasured(shape);
		boolean hasZ = ShapeProperties.hasZ(shape);
	
		wktTypeCode.value = 0;
		// Flag 256 marks the multi form of the low-bit kind. 1 is a point, 2 or 4 a line and 8 a
		// polygon; 257, 258/260 and 264 are their multi forms. 0 is an empty shape and gets -2043;
		// any other value gets -2006.
		switch (shapeFlags.value)
		{
		case 0:
			status = -2043;
			break;

		case 1:         // point
			if (isMeasured)
				wktTypeCode.value = hasZ ? 7 : 5;
			else
				wktTypeCode.value = hasZ ? 6 : 4;
			break;

		case 2:
		case 4:         // linestring
			if (isMeasured)
				wktTypeCode.value = hasZ ? 15 : 13;
			else
				wktTypeCode.value = hasZ ? 14 : 12;
			break;

		case 8:         // polygon
			if (isMeasured)
				wktTypeCode.value = hasZ ? 19 : 17;
			else
				wktTypeCode.value = hasZ ? 18 : 16;
			break;

		case 257:       // multipoint
			if (isMeasured)
				wktTypeCode.value = hasZ ? 11 : 9;
			else
				wktTypeCode.value = hasZ ? 10 : 8;
			break;

		case 258:
		case 260:       // multilinestring
			if (isMeasured)
				wktTypeCode.value = hasZ ? 23 : 21;
			else
				wktTypeCode.value = hasZ ? 22 : 20;
			break;

		case 264:       // multipolygon
			if (isMeasured)
				wktTypeCode.value = hasZ ? 27 : 25;
			else
				wktTypeCode.value = hasZ ? 26 : 24;
			break;

		default:
			status = -2006;
		} // select shapeFlags
	
		if (status != 0)
			return status;
	
		wktType.value = wktTypeCode.value;
		return 0;
	}
	
	/**
	 * Returns 1 on success and -1 otherwise, never 0. Overflowing values parse to infinity and are
	 * rejected, for example a 1 followed by 400 zeros.
	 */
	static int parseDoubleValue(String valString, DoubleHolder value)
	{
		int success = 1;  // 1 == "True"
		try
		{
			if (valString.equals("0.") || valString.equals("0.0"))
				value.value = 0;
			else
				value.value = Double.parseDouble(valString.trim());
			if (Double.isInfinite(value.value))
				success = -1;
		}
		catch(NumberFormatException e)
		{
			success = -1;
		}
	
		return success;
	}

}
