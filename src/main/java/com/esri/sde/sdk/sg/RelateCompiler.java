/*
 * Compiles a textual spatial-relation filter into a byte program and copies it into the caller's
 * buffer. compileRelate upper-cases the text, and tokenize turns it into integer token codes held
 * in DecodeState.tables. emitProgram then walks those tokens one term at a time, handing each
 * predicate to parseMatrixPredicate, parseShortPredicate, parseComparison or parseNineCellPattern,
 * which append opcode bytes to DecodeState.data. AND, OR and XOR between terms emit jump opcodes
 * whose targets are patched once all terms are compiled. The shared DecodeState fields are offset
 * (token count), state (token cursor) and status (bytes written). Errors return -2000, or -2002
 * for a null filter.
 */
package com.esri.sde.sdk.sg;

// Compiles a textual relation expression into byte code.
class RelateCompiler
{
	/**
	 * Must stay sorted in String.compareTo order, because findKeyword binary-searches it. A
	 * keyword's index is its token code, and TOKEN_KINDS is indexed by the same codes, so
	 * inserting a word shifts every later code.
	 */
	static final String[] KEYWORDS =
	{
		"AND",
		"AREA",
		"BOUNDARY",
		"CONTAIN",
		"CONTAINS",
		"CROSS",
		"CROSSES",
		"DIM",
		"DISJOINT",
		"EQUAL",
		"EQUALS",
		"EXTERIOR",
		"FALSE",
		"G1",
		"G2",
		"IDENTICAL",
		"IN",
		"INSIDE",
		"INTERIOR",
		"INTERSECT",
		"INTERSECTION",
		"INTERSECTS",
		"LINEAR",
		"NIL",
		"NOT",
		"NULL",
		"OR",
		"OVERLAP",
		"OVERLAPS",
		"POINT",
		"RELATE",
		"TOPOFORM",
		"TOUCH",
		"TOUCHES",
		"TRUE",
		"XOR"
	};

	/**
	 * Groups each token code (0..58) into a syntactic kind that emitProgram and the parsers test.
	 * Read against KEYWORDS: kind 0 is a relation name, 1 a comparison operator (EQUAL and codes
	 * 38..42), 2 is AND/OR/XOR, 3 an operand word, 4 DIM, 6 a geometry reference (G1, G2 and
	 * qualified codes 47..52), 7 a part name, 8 NOT, 9 a parenthesis, 11 TRUE/FALSE, 12 a matrix
	 * cell, and 13 RELATE.
	 */
	static final int[] TOKEN_KINDS =
	{
		2, 3, 7, 0, 0, 0, 0, 4, 0, 1, 1, 7, 11, 6, 6, 0, 
		0, 0, 7, 0, 0, 0, 3, 3, 8, 3, 2, 0, 0, 3,
		13, 0, 0, 0, 11, 2, 9, 9, 1, 1, 1, 1, 1, 10, 
		10, 10, 10, 6, 6, 6, 6, 6, 6, 12, 12, 12, 12, 12,
		12
	};

	/**
	 * Returns 0 on success, after which data holds the program bytes, ending with opcode 28 and
	 * then a 0. The caller's data must hold at least that many bytes, or the final copy throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static int compileRelate(String filterStr, byte[] data)
	{
		// Every loop and switch in this class tests SgSimpleIntPoint.doWrap. When it is false,
		// loops run to completion and no case falls into the next one; the comments describe that
		// path.
		boolean DoWrap = SgSimpleIntPoint.doWrap;
		char relateStr[];
		char inputStr[];
		int i;
		DecodeState state = new DecodeState();
		if(filterStr == null)
			return -2002;
		relateStr = filterStr.toCharArray();
		inputStr = filterStr.toCharArray();
		i = 0;
		// Zeroing first means that on any failure the caller's buffer holds no partial program,
		// because errors return before the copy.
		while(i < data.length)
		{
			data[i] = 0;
			i++;
			if(DoWrap)
				break;
		}
		// keywords are matched in upper case
		i = 0;
		while(i < relateStr.length)
		{
			// Clearing bit 0x20 upper-cases ASCII letters, for example 'g' (0x67) & 0x5f = 0x47
			// 'G'. Digits and punctuation are left unchanged.
			if(relateStr[i] >= 'a' && relateStr[i] <= 'z')
				relateStr[i] &= 0x5f;
			i++;
			if(DoWrap)
				break;
		}

		// An empty filter is rejected before any tokens are built.
		state.bitsRead = relateStr.length;
		if(state.bitsRead < 1)
		{
			SgConstants.releaseObject(inputStr);
			return -2000;
		}
		state.offset = state.bitsRead;
		// Both buffers are fixed at 256 entries, which limits the size of one expression.
		state.data = new byte[256];
		state.tables = new IntHolder[256];
		state.state = 0;
		state.status = 0;
		// After tokenize, state.offset holds the number of tokens. emitProgram depends on that
		// count and on state.state starting at 0.
		if(tokenize(relateStr, state) != 0)
		{
			SgConstants.releaseObject(inputStr);
			SgConstants.releaseObject(state);
			return -2000;
		}
		if(emitProgram(state) != 0)
		{
			SgConstants.releaseObject(inputStr);
			SgConstants.releaseObject(state);
			return -2000;
		}
		// Appends a 0 after the program, so the copy below includes it.
		state.data[state.status++] = 0;
		i = 0;
		while(i < state.status)
		{
			data[i] = state.data[i];
			i++;
			if(DoWrap)
				break;
		}
		SgConstants.releaseObject(inputStr);
		return 0;
	}

	/**
	 * Fills state.tables with token codes and sets state.offset to their count. Words become
	 * KEYWORDS indexes, with synonyms collapsed to one code. Symbols get codes 36 and above, and a
	 * quoted nine-character matrix becomes nine codes in 53..58. Returns -2000 on an unknown word
	 * or character, or on unbalanced parentheses.
	 */
	static int tokenize(char relate[], DecodeState state)
	{
		boolean DoWrap = SgSimpleIntPoint.doWrap;
		int iKeyword = 0;
		int g2Count = 0;
		int g1Count = 0;
		int i = 0;
		char relateStr[] = relate;
		state.offset = 0;
		while(true)
		{
			if(i < relate.length && relate[i] == ' ')
			{
				i++;
				if(!DoWrap)
					continue;
			}
			// A NUL character ends the text early, just like the end of the array.
			if(i >= relate.length || relate[i] == '\0')
				break;
			if(relate[i] >= 'A' && relate[i] <= 'Z')
			{
				// A word starts with a letter and may go on with letters or the digits 1 and 2, so
				// "G1" and "G2" lex as single words.
				int j = i + 1;
				while(j < relateStr.length && (relateStr[j] >= 'A' && relateStr[j] <= 'Z' || relateStr[j] == '1' || relateStr[j] == '2'))
				{
					j++;
					if(DoWrap)
						break;
				}
				int tokenCount = j - i;
				int token = findKeyword(KEYWORDS, KEYWORDS.length, new String(relate, i, tokenCount), tokenCount);
				if(token == -2000)
					return token;
				i += tokenCount;
				// BOUNDARY, INTERIOR and EXTERIOR qualify a preceding "G1." or "G2."
				if(token == 2 || token == 18 || token == 11)
				{
					// Needs at least "Gx" and "." already stored. iKeyword is stepped back onto
					// the '.' slot so that the next token overwrites it.
					if(iKeyword < 2)
						return -2000;
					iKeyword--;
					if(state.tables[iKeyword].value != 44)
						return -2000;
					// The qualified reference replaces the G1 or G2 token. For example
					// "G2.INTERIOR" turns tokens [14, 44] into [51], leaving iKeyword at 1; G1
					// gives 47/48/49 and G2 gives 50/51/52 for BOUNDARY/INTERIOR/EXTERIOR.
					switch(state.tables[iKeyword - 1].value)
					{
					case 13:
						switch(token)
						{
						case 2:
							state.tables[iKeyword - 1] = new IntHolder(47);
							if(!DoWrap)
								continue;
							// fall through

						case 18:
							state.tables[iKeyword - 1] = new IntHolder(48);
							if(!DoWrap)
								continue;
							// fall through

						case 11:
							state.tables[iKeyword - 1] = new IntHolder(49);
							if(!DoWrap)
								continue;
							return -2000;

						default:
							return -2000;
						}

					case 14:
						switch(token)
						{
						case 2:
							state.tables[iKeyword - 1] = new IntHolder(50);
							if(!DoWrap)
								continue;
							// fall through

						case 18:
							state.tables[iKeyword - 1] = new IntHolder(51);
							if(!DoWrap)
								continue;
							// fall through

						case 11:
							state.tables[iKeyword - 1] = new IntHolder(52);
							if(!DoWrap)
								continue;
							return -2000;

						default:
							return -2000;
						}

					default:
						return -2000;
					}
				}
				// Collapses synonyms to one code: CROSS/CROSSES to 5, OVERLAP(S) to 27, CONTAIN(S)
				// to 3, IN/INSIDE to 16, INTERSECT/INTERSECTION/INTERSECTS to 19, EQUAL(S) to 9,
				// NIL/NULL to 25, and TOUCH(ES) to 32. Other words keep their index.
				switch(token)
				{
				case 5:
				case 6:
					state.tables[iKeyword] = new IntHolder(5);
					if(!DoWrap)
						break;
					// fall through

				case 27:
				case 28:
					state.tables[iKeyword] = new IntHolder(27);
					if(!DoWrap)
						break;
					// fall through

				case 3:
				case 4:
					state.tables[iKeyword] = new IntHolder(3);
					if(!DoWrap)
						break;
					// fall through

				case 16:
				case 17:
					state.tables[iKeyword] = new IntHolder(16);
					if(!DoWrap)
						break;
					// fall through

				case 19:
				case 20:
				case 21:
					state.tables[iKeyword] = new IntHolder(19);
					if(!DoWrap)
						break;
					// fall through

				case 9:
				case 10:
					// "NOT EQUAL" becomes the single code 38, the same code "!=" produces. The NOT
					// token is rewritten in place and iKeyword is not advanced.
					if(iKeyword > 0 && state.tables[iKeyword - 1].value == 24)
					{
						state.tables[iKeyword - 1] = new IntHolder(38);
						if(!DoWrap)
							continue;
					}
					state.tables[iKeyword] = new IntHolder(9);
					if(!DoWrap)
						break;
					// fall through

				case 23:
				case 25:
					state.tables[iKeyword] = new IntHolder(25);
					if(!DoWrap)
						break;
					// fall through

				case 32:
				case 33:
					state.tables[iKeyword] = new IntHolder(32);
					if(!DoWrap)
						break;
					// fall through

				case 30:
					state.tables[iKeyword] = new IntHolder(30);
					if(!DoWrap)
						break;
					// fall through

				default:
					state.tables[iKeyword] = new IntHolder(token);
					break;
				}
				iKeyword++;
				if(!DoWrap)
					continue;
			}
			switch(relate[i])
			{
			default:
				return -2000;

			case '=':
				// The symbol forms "=*", "=@", "=&", "=/", "=!" and "=?" emit the same codes as
				// TOUCH, IN, OVERLAP, CROSS, DISJOINT and INTERSECT. "==" consumes one extra
				// character and then, like a lone "=", emits EQUAL (9).
				switch(relate[i + 1])
				{
				case '*':
					state.tables[iKeyword++] = new IntHolder(32);
					i += 2;
					if(!DoWrap)
						continue;
					// fall through

				case '@':
					state.tables[iKeyword++] = new IntHolder(16);
					i += 2;
					if(!DoWrap)
						continue;
					// fall through

				case '&':
					state.tables[iKeyword++] = new IntHolder(27);
					i += 2;
					if(!DoWrap)
						continue;
					// fall through

				case '/':
					state.tables[iKeyword++] = new IntHolder(5);
					i += 2;
					if(!DoWrap)
						continue;
					// fall through

				case '!':
					state.tables[iKeyword++] = new IntHolder(8);
					i += 2;
					if(!DoWrap)
						continue;
					// fall through

				case '?':
					state.tables[iKeyword++] = new IntHolder(19);
					i += 2;
					if(!DoWrap)
						continue;
					// fall through

				case '=':
					i++;
					break;
				}
				state.tables[iKeyword++] = new IntHolder(9);
				i++;
				if(!DoWrap)
					continue;
				// fall through

			case '!':
				if(relate[i + 1] != '=')
					return -2000;
				state.tables[iKeyword++] = new IntHolder(38);
				i += 2;
				if(!DoWrap)
					continue;
				// fall through

			case '(':
				// Opening and closing parentheses are counted separately, and the two counts must
				// match when tokenizing ends.
				state.tables[iKeyword++] = new IntHolder(36);
				i++;
				g2Count++;
				if(!DoWrap)
					continue;
				// fall through

			case ')':
				state.tables[iKeyword++] = new IntHolder(37);
				i++;
				g1Count++;
				if(!DoWrap)
					continue;
				// fall through

			case '.':
				state.tables[iKeyword++] = new IntHolder(44);
				i++;
				if(!DoWrap)
					continue;
				// fall through

			case ',':
				state.tables[iKeyword++] = new IntHolder(43);
				i++;
				if(!DoWrap)
					continue;
				// fall through

			case '<':
				// "<=" gives 42 and "<" gives 40. In the same way, ">=" gives 41 and ">" gives 39.
				lessThan:
				{
					if(relate[i + 1] == '=')
					{
						state.tables[iKeyword] = new IntHolder(42);
						i += 2;
						if(!DoWrap)
							break lessThan;
					}
					state.tables[iKeyword] = new IntHolder(40);
					i++;
				}
				iKeyword++;
				if(!DoWrap)
					continue;
				// fall through

			case '>':
				greaterThan:
				{
					if(relate[i + 1] == '=')
					{
						state.tables[iKeyword] = new IntHolder(41);
						i += 2;
						if(!DoWrap)
							break greaterThan;
					}
					state.tables[iKeyword] = new IntHolder(39);
					i++;
				}
				iKeyword++;
				if(!DoWrap)
					continue;
				// fall through

			case '"':
			case '\'':
				break;
			}
			// quoted nine-character matrix pattern
			if(relate[i] != '"' && relate[i] != '\'')
				return -2000;
			i++;
			// Exactly nine cell characters must follow the quote, each one of * T F 0 1 2, which
			// map to codes 53..58 in that order. Any other character rejects the whole filter.
			int end = i + 9;
			while(i < end)
			{
				switch(relate[i])
				{
				default:
					return -2000;

				case '*':
					state.tables[iKeyword++] = new IntHolder(53);
					if(!DoWrap)
						break;
					// fall through

				case 'T':
					state.tables[iKeyword++] = new IntHolder(54);
					if(!DoWrap)
						break;
					// fall through

				case 'F':
					state.tables[iKeyword++] = new IntHolder(55);
					if(!DoWrap)
						break;
					// fall through

				case '0':
					state.tables[iKeyword++] = new IntHolder(56);
					if(!DoWrap)
						break;
					// fall through

				case '1':
					state.tables[iKeyword++] = new IntHolder(57);
					if(!DoWrap)
						break;
					// fall through

				case '2':
					state.tables[iKeyword++] = new IntHolder(58);
					if(DoWrap)
						return -2000;
				}
				i++;
				if(DoWrap)
					break;
			}
			// Skips the character that follows the nine cells, where the closing quote stands.
			i = end + 1;
			if(DoWrap)
				return -2000;
		}
		if(g2Count != g1Count)
			return -2000;
		state.offset = iKeyword;
		return 0;
	}

	/**
	 * Binary search by String.compareTo that returns the index of name in keywords, or -2000 if it
	 * is absent. Names longer than 12 characters are rejected at once; 12 is the length of
	 * "INTERSECTION", the longest keyword. Example: for "OR" with 36 keywords, mid 17 ("INSIDE")
	 * is smaller, so the search moves right; the next mid is 26 ("OR"), and 26 is returned.
	 */
	static int findKeyword(String keywords[], int nKeywords, String name, int nameLen)
	{
		boolean DoWrap = SgSimpleIntPoint.doWrap;
		int i = 0;
		if(nameLen > 0 && nameLen <= 12)
		{
			int j = nKeywords - 1;
			while(i <= j)
			{
				int mid = (i + j) / 2;
				int l;
				if((l = name.compareTo(keywords[mid])) < 0)
				{
					j = mid - 1;
					if(!DoWrap)
						continue;
				}
				if(l <= 0)
					return mid;
				i = mid + 1;
				if(DoWrap)
					return mid;
			}
			return -2000;
		}
		return -2000;
	}

	/**
	 * Compiles the whole token list term by term. Each pass optionally opens parentheses, compiles
	 * one predicate, closes parentheses, and then reads an AND, OR or XOR connective. differentOp
	 * is the current parenthesis depth, starting at 1. Succeeds only if the depth returns to 1 and
	 * every token is consumed; the program then ends with opcode 28.
	 */
	static int emitProgram(DecodeState state)
	{
		boolean DoWrap = SgSimpleIntPoint.doWrap;
		int keepGoing = 1;
		byte M[] = new byte[100];
		OpFixup I[] = new OpFixup[100];
		IntHolder remainingTokens[] = state.tables;
		int nTokens = state.offset;
		IntHolder ctok = state.tables[state.offset];
		byte differentOp = 1;
		int iOpFix = 0;
		do
		{
			int g1Count = 0;
			int iBrake = 0;
			int gieState = state.state;
			identity:
			{
				// Equality involving geometries is compiled as IDENTICAL: an EQUAL (9) at the term
				// start, after a geometry, or after "geometry NOT" is rewritten to 15.
				if(remainingTokens[gieState + 0].value == 9)
				{
					remainingTokens[gieState + 0].value = 15;
					if(!DoWrap)
						break identity;
				}
				if(TOKEN_KINDS[remainingTokens[gieState].value] == 6)
				{
					if(remainingTokens[gieState + 1].value == 9)
					{
						remainingTokens[gieState + 1].value = 15;
						if(!DoWrap)
							break identity;
					}
					if(remainingTokens[gieState + 1].value == 24 && remainingTokens[gieState + 2].value == 9)
						remainingTokens[gieState + 2].value = 15;
				}
			}
			if(remainingTokens[gieState + 0].value != 30)
			{
				do
				{
					// Scans forward to the token that decides the predicate's form: a comparison
					// operator, a geometry followed by a relation name, or a geometry, NOT,
					// relation sequence. Along the way it counts '(' in iBrake and ')' in g1Count;
					// a ')' with no earlier '(' is an error.
					if(gieState >= nTokens || TOKEN_KINDS[remainingTokens[gieState].value] == 1
							|| TOKEN_KINDS[remainingTokens[gieState].value] == 6 && nTokens - gieState > 2 && TOKEN_KINDS[remainingTokens[gieState + 1].value] == 0
							|| nTokens - gieState > 3 && TOKEN_KINDS[remainingTokens[gieState + 2].value] == 0 && remainingTokens[gieState + 1].value == 24)
						break;
					parens:
					{
						if(remainingTokens[gieState].value == 36)
						{
							iBrake++;
							if(!DoWrap)
								break parens;
						}
						if(remainingTokens[gieState].value == 37)
						{
							if(g1Count >= iBrake)
								return -2000;
							g1Count++;
						}
					}
					gieState++;
				} while(!DoWrap);
			}
			if(gieState == nTokens)
				return -2000;
			// Surplus opening parentheses must be the term's leading tokens. They raise the depth
			// and are skipped. Example: "((G1 TOUCH G2) ..." has iBrake 2 and g1Count 0, so the
			// depth goes from 1 to 3 and the cursor moves to G1.
			if(iBrake > g1Count)
			{
				int g1Delta;
				differentOp += g1Delta = iBrake - g1Count;
				int gieState1 = state.state;
				while(g1Delta != 0 && remainingTokens[gieState1].value == 36)
				{
					gieState1++;
					g1Delta--;
					if(DoWrap)
						break;
				}
				if(g1Delta != 0)
					return -2000;
				state.state = gieState1;
			}
			int result;
			// Chooses the parser from the kind of the term's first real token. Each parser appends
			// bytes and advances state.state past the tokens it used.
			switch(TOKEN_KINDS[state.tables[state.state].value])
			{
			case 0:
			case 11:
				result = parseMatrixPredicate(state);
				if(!DoWrap)
					break;
				// fall through

			case 6:
				result = parseShortPredicate(state);
				if(!DoWrap)
					break;
				// fall through

			case 3:
			case 4:
				result = parseComparison(state);
				if(!DoWrap)
					break;
				// fall through

			case 13:
				result = parseNineCellPattern(state);
				if(!DoWrap)
					break;
				// fall through

			default:
				result = -2000;
				break;
			}
			if(result != 0)
				return result;
			int gieState2 = state.state;
			do
			{
				// A pending XOR at this depth is closed here: a kind-2 fixup is recorded at the
				// current position and opcode 12 is emitted.
				if(M[differentOp] != 0)
				{
					I[iOpFix].position = state.status;
					I[iOpFix].target = null;
					I[iOpFix].depth = differentOp;
					I[iOpFix++].kind = 2;
					M[differentOp] = 0;
					state.data[state.status++] = 12;
				}
				// Each ')' after the predicate lowers the depth. Dropping below 0 means more
				// closes than opens.
				if(gieState2 >= nTokens || remainingTokens[gieState2].value != 37)
					break;
				differentOp--;
				if(differentOp < 0)
					return -2000;
				gieState2++;
			} while(!DoWrap);
			state.state = gieState2;
			if(gieState2 >= nTokens)
				break;
			switch(remainingTokens[gieState2 + 0].value)
			{
			// OR (26) emits opcode 13 and AND (0) emits opcode 14, each followed by a placeholder
			// byte. Each is recorded as a fixup of kind 1 or 3 at the current depth. Any token
			// that is not a connective ends the loop.
			case 26:
				state.data[state.status++] = 13;
				I[iOpFix].target = new Flags(state.data[state.status++]);
				I[iOpFix].position = 0;
				I[iOpFix].depth = differentOp;
				I[iOpFix++].kind = 1;
				if(!DoWrap)
					break;
				// fall through

			case 0:
				state.data[state.status++] = 14;
				I[iOpFix].target = new Flags(state.data[state.status++]);
				I[iOpFix].position = 0;
				I[iOpFix].depth = differentOp;
				I[iOpFix++].kind = 3;
				if(!DoWrap)
					break;
				// fall through

			case 35:
				// XOR (35) records a kind-2 fixup at its own position, emits 5, and marks the
				// depth in M so that the next term at this depth is closed with opcode 12.
				I[iOpFix].position = state.status;
				I[iOpFix].target = null;
				I[iOpFix].depth = differentOp;
				I[iOpFix++].kind = 2;
				state.data[state.status++] = 5;
				M[differentOp] = 1;
				if(!DoWrap)
					break;
				// fall through

			default:
				keepGoing = 0;
				break;
			}
			if(keepGoing == 0)
				break;
			state.state++;
		} while(!DoWrap);
		if(differentOp == 1 && state.state >= nTokens)
		{
			if(iOpFix != 0)
			{
				// patch each jump with the position it skips to
				I[iOpFix].position = state.status;
				int opFixIter = 0;
				do
				{
					if(opFixIter >= iOpFix)
						break;
					if(I[opFixIter].kind != 2)
					{
						byte firstOp = I[opFixIter].depth;
						int refOpFix = opFixIter + 1;
						while(refOpFix < iOpFix)
						{
							// An AND or OR jumps to the first later fixup that is either shallower
							// than every fixup seen in between, or at the same depth with a higher
							// kind number. Kind-2 entries are only targets and are never patched.
							if(firstOp == I[refOpFix].depth && I[opFixIter].kind < I[refOpFix].kind || firstOp > I[refOpFix].depth)
							{
								if(I[refOpFix].position == 0)
									I[refOpFix].position = I[refOpFix].target.value - 1;
								I[opFixIter].target.value = (byte)I[refOpFix].position;
								if(!DoWrap)
									break;
							}
							firstOp = (byte)Math.min(firstOp, I[refOpFix].depth);
							refOpFix++;
							if(DoWrap)
								break;
						}
						if(refOpFix == iOpFix)
							I[opFixIter].target.value = (byte)I[iOpFix].position;
					}
					opFixIter++;
				} while(!DoWrap);
			}
			state.data[state.status++] = 28;
			return 0;
		}
		return -2000;
	}

	/**
	 * Handles "TOPOFORM =|!= TRUE|FALSE" and "REL ( Ga , Gb ) =|!= TRUE|FALSE". It emits a
	 * relation opcode and, for the second form, a byte packing the two reference codes. When the
	 * test is negated ("= FALSE" or "!= TRUE"), opcode 27 is appended.
	 */
	static int parseMatrixPredicate(DecodeState state)
	{
		boolean DoWrap = SgSimpleIntPoint.doWrap;
		IntHolder remainingTokens[] = state.tables;
		byte def[] = new byte[2];
		int iState = 0;
		int iEnd = state.offset;
		IntHolder ctok = state.tables[state.offset];

		// The TOPOFORM form uses three tokens and emits opcode 24.
		if(remainingTokens[iState].value == 31)
		{
			if(iEnd - iState < 3)
				return -2000;
			if(remainingTokens[iState + 1].value != 9 && remainingTokens[iState + 1].value != 38 || TOKEN_KINDS[remainingTokens[iState + 2].value] != 11)
				return -2000;
			state.data[state.status++] = 24;
			if(remainingTokens[iState + 1].value == 9 && remainingTokens[iState + 2].value == 12 || remainingTokens[iState + 1].value == 38 && remainingTokens[iState + 2].value == 34)
				state.data[state.status++] = 27;
			state.state += 3;
			return 0;
		}
		if(iEnd - iState < 8)
			return -2000;
		// Requires the eight-token shape: relation, '(', reference, ',', reference, ')', '=' or
		// '!=', and TRUE or FALSE.
		if(remainingTokens[iState + 1].value == 36 && TOKEN_KINDS[remainingTokens[iState + 2].value] == 6 && remainingTokens[iState + 3].value == 43 && TOKEN_KINDS[remainingTokens[iState + 4].value] == 6 && remainingTokens[iState + 5].value == 37
				&& (remainingTokens[iState + 6].value == 9 || remainingTokens[iState + 6].value == 38) && TOKEN_KINDS[remainingTokens[iState + 7].value] == 11)
		{
			int iState1;
			// Relation opcodes: TOUCH 18, CROSS 19, OVERLAP 20, CONTAIN 15, IN 17, IDENTICAL 16,
			// DISJOINT 21, INTERSECT 22. Any other relation code is rejected.
			switch(remainingTokens[iState].value)
			{
			default:
				return -2000;

			case 32:
				iState1 = 18;
				if(!DoWrap)
					break;
				// fall through

			case 5:
				iState1 = 19;
				if(!DoWrap)
					break;
				// fall through

			case 27:
				iState1 = 20;
				if(!DoWrap)
					break;
				// fall through

			case 3:
				iState1 = 15;
				if(!DoWrap)
					break;
				// fall through

			case 16:
				iState1 = 17;
				if(!DoWrap)
					break;
				// fall through

			case 15:
				iState1 = 16;
				if(!DoWrap)
					break;
				// fall through

			case 8:
				iState1 = 21;
				if(!DoWrap)
					break;
				// fall through

			case 19:
				iState1 = 22;
				if(DoWrap)
					return -2000;
				break;
			}
			int valid2 = 2;
			int valid3 = 0;
			while(valid3 < 2)
			{
				def[valid3] = toPatternCode(state.tables[iState + valid2]);
				if(def[valid3] == 0)
					return -2000;
				valid2 = 4;
				valid3++;
				if(DoWrap)
					break;
			}
			// One reference must come from G1 (bit 8) and the other from G2 (bit 4). For example,
			// two G1 references give 8|8 = 8, which fails.
			if(((def[0] | def[1]) & 0xc) != 12)
				return -2000;
			// Only INTERSECT accepts qualified parts. For example, INTERSECT(G1.BOUNDARY,
			// G2.INTERIOR) gives 9|6 = 15 and passes, while TOUCH needs exactly 8|4 = 12.
			if(iState1 != 22 && (def[0] | def[1]) != 12)
				return -2000;
			// Packs the first reference code into the high nibble. For example, G1 and G2 give
			// 8<<4 | 4 = 0x84.
			def[0] = (byte)(def[0] << 4 | def[1]);
			state.data[state.status++] = (byte)iState1;
			state.data[state.status++] = def[0];
			if(remainingTokens[iState + 6].value == 9 && remainingTokens[iState + 7].value == 12 || remainingTokens[iState + 6].value == 38 && remainingTokens[iState + 7].value == 34)
				state.data[state.status++] = 27;
			state.state += 8;
			return 0;
		}
		return -2000;
	}

	/**
	 * Handles the infix form "Ga [NOT] REL Gb" with the same relation opcodes and reference checks
	 * as parseMatrixPredicate. idx is the position of the relation. Example: "G1 NOT TOUCH G2" has
	 * idx 2 and emits 18, 0x84, 27, then advances the cursor by 4.
	 */
	static int parseShortPredicate(DecodeState state)
	{
		boolean DoWrap = SgSimpleIntPoint.doWrap;
		IntHolder remainingTokens[] = state.tables;
		byte def[] = new byte[2];
		int iState = 0;
		// an optional NOT precedes the relation
		int idx = remainingTokens[iState + 1].value == 24 ? 2 : 1;
		IntHolder ctok = state.tables[state.offset];

		// Needs room for the relation and the second reference after the optional NOT.
		if(state.offset - iState < idx + (iState + 2))
			return -2000;
		if(TOKEN_KINDS[remainingTokens[idx].value] == 0 && TOKEN_KINDS[remainingTokens[idx + (iState + 1)].value] == 6)
		{
			int iState1;
			switch(remainingTokens[idx].value)
			{
			default:
				return -2000;

			case 32:
				iState1 = 18;
				if(!DoWrap)
					break;
				// fall through

			case 5:
				iState1 = 19;
				if(!DoWrap)
					break;
				// fall through

			case 27:
				iState1 = 20;
				if(!DoWrap)
					break;
				// fall through

			case 3:
				iState1 = 15;
				if(!DoWrap)
					break;
				// fall through

			case 16:
				iState1 = 17;
				if(!DoWrap)
					break;
				// fall through

			case 15:
				iState1 = 16;
				if(!DoWrap)
					break;
				// fall through

			case 8:
				iState1 = 21;
				if(!DoWrap)
					break;
				// fall through

			case 19:
				iState1 = 22;
				if(DoWrap)
					return -2000;
				break;
			}
			int valid2 = 0;
			int valid3 = 0;
			while(valid2 < 2)
			{
				def[valid2] = toPatternCode(remainingTokens[iState + valid3]);
				if(def[valid2] == 0)
					return -2000;
				valid3 = idx + 1;
				valid2++;
				if(DoWrap)
					break;
			}
			if(((def[0] | def[1]) & 0xc) != 12)
				return -2000;
			if(iState1 != 22 && (def[0] | def[1]) != 12)
				return -2000;
			def[0] = (byte)(def[0] << 4 | def[1]);
			state.data[state.status++] = (byte)iState1;
			state.data[state.status++] = def[0];
			if(remainingTokens[1].value == 24)
				state.data[state.status++] = 27;
			state.state += idx + 2;
			return 0;
		}
		return -2000;
	}

	/**
	 * Compiles "operand op operand" in postfix order: both operands' bytes come first, then the
	 * operator opcode, with = 6, != 9, > 8, < 11, >= 7, <= 10.
	 */
	static int parseComparison(DecodeState state)
	{
		boolean DoWrap = SgSimpleIntPoint.doWrap;
		if(parseOperand(state) != 0)
			return -2000;
		IntHolder ctok = state.tables[state.offset];
		int idx = state.offset;
		if(state.state >= idx)
			return -2000;
		int operExtra;
		switch(state.tables[0].value)
		{
		default:
			return -2000;

		case 9:
			operExtra = 6;
			if(!DoWrap)
				break;
			// fall through

		case 38:
			operExtra = 9;
			if(!DoWrap)
				break;
			// fall through

		case 39:
			operExtra = 8;
			if(!DoWrap)
				break;
			// fall through

		case 40:
			operExtra = 11;
			if(!DoWrap)
				break;
			// fall through

		case 41:
			operExtra = 7;
			if(!DoWrap)
				break;
			// fall through

		case 42:
			operExtra = 10;
			if(DoWrap)
				return -2000;
			break;
		}
		state.state++;
		if(parseOperand(state) != 0)
			return -2000;
		state.data[state.status++] = (byte)operExtra;
		return 0;
	}

	/**
	 * Emits one operand byte: AREA 3, LINEAR 2, NIL/NULL 4, POINT 1. DIM is delegated to
	 * parseCharPair, and any other token is rejected.
	 */
	static int parseOperand(DecodeState state)
	{
		boolean DoWrap = SgSimpleIntPoint.doWrap;
		IntHolder ctok = state.tables[state.offset];
		int idx = state.offset;
		if(state.state >= idx)
			return -2000;
		int oper;
		switch(state.tables[0].value)
		{
		default:
			return -2000;

		case 7:
			return parseCharPair(state);

		case 1:
			oper = 3;
			if(!DoWrap)
			{
				state.state++;
				state.data[state.status++] = (byte)oper;
				return 0;
			}
			// fall through

		case 22:
			oper = 2;
			if(!DoWrap)
			{
				state.state++;
				state.data[state.status++] = (byte)oper;
				return 0;
			}
			// fall through

		case 23:
			oper = 4;
			if(!DoWrap)
			{
				state.state++;
				state.data[state.status++] = (byte)oper;
				return 0;
			}
			// fall through

		case 25:
			oper = 4;
			if(!DoWrap)
			{
				state.state++;
				state.data[state.status++] = (byte)oper;
				return 0;
			}
			// fall through

		case 29:
			oper = 1;
			if(!DoWrap)
			{
				state.state++;
				state.data[state.status++] = (byte)oper;
				return 0;
			}
		}
		return parseCharPair(state);
	}

	/**
	 * Compiles "RELATE ( Ga , Gb , c1..c9 )", which is exactly 16 tokens with G1 and G2 in either
	 * order. It emits opcode 23 followed by the nine cells packed into bytes.
	 */
	static int parseNineCellPattern(DecodeState state)
	{
		boolean DoWrap = SgSimpleIntPoint.doWrap;
		IntHolder remainingTokens[] = state.tables;
		byte def[] = new byte[9];
		int j = 0;
		int iState = 0;
		// Sends input cell i to slot mapping[i]. This exchanges the first two rows and, within
		// each row, the first two columns.
		int mapping[] = {
			4, 3, 5, 1, 0, 2, 7, 6, 8
		};
		IntHolder ctok = state.tables[state.offset];
		if(state.offset - iState < 16)
			return -2000;
		if(remainingTokens[1].value != 36)
			return -2000;
		if(TOKEN_KINDS[remainingTokens[2].value] != 6)
			return -2000;
		if(remainingTokens[3].value != 43)
			return -2000;
		if(TOKEN_KINDS[remainingTokens[4].value] != 6)
			return -2000;
		if(remainingTokens[5].value != 43)
			return -2000;
		if(remainingTokens[15].value != 37)
			return -2000;
		int i2 = 6;
		while(i2 < 15)
		{
			if(TOKEN_KINDS[remainingTokens[i2].value] != 12)
				return -2000;
			i2++;
			if(DoWrap)
				break;
		}

		if(remainingTokens[2].value == 13 && remainingTokens[4].value == 14 || remainingTokens[2].value == 14 && remainingTokens[4].value == 13)
		{
			state.data[state.status++] = 23;
			iState += 6;
		} else
		{
			return -2000;
		}
		int i = 0;
		// First encoding: * 6, T 7, F 0, 0 1, 1 2, 2 4. Any digit sets j, which selects the
		// three-bit packing below.
		while(i < 9)
		{
			switch(remainingTokens[iState + i].value)
			{
			case 53:
				def[mapping[i]] = 6;
				if(!DoWrap)
					break;
				// fall through

			case 54:
				def[mapping[i]] = 7;
				if(!DoWrap)
					break;
				// fall through

			case 55:
				def[mapping[i]] = 0;
				if(!DoWrap)
					break;
				// fall through

			case 56:
				def[mapping[i]] = 1;
				j = 1;
				if(!DoWrap)
					break;
				// fall through

			case 57:
				def[mapping[i]] = 2;
				j = 1;
				if(!DoWrap)
					break;
				// fall through

			case 58:
				def[mapping[i]] = 4;
				j = 1;
				break;
			}
			i++;
			if(DoWrap)
				break;
		}

		// Without digits, the cells are re-encoded in two bits: * 0, T 1, F 2.
		if(j == 0)
		{
			int i1 = 0;
			do
			{
				if(i1 >= 9)
					break;
				switch(remainingTokens[iState + i1].value)
				{
				case 53:
					def[mapping[i1]] = 0;
					if(!DoWrap)
						break;
					// fall through

				case 54:
					def[mapping[i1]] = 1;
					if(!DoWrap)
						break;
					// fall through

				case 55:
					def[mapping[i1]] = 2;
					break;
				}
				i1++;
			} while(!DoWrap);
		}
		// When G2 is written first, the 3x3 cell grid is transposed by swapping slots 1/3, 2/6 and
		// 5/7, so that rows always refer to G1.
		if(remainingTokens[2].value == 14)
		{
			byte t1 = def[1];
			def[1] = def[3];
			def[3] = t1;
			byte t2 = def[2];
			def[2] = def[6];
			def[6] = t2;
			byte t3 = def[5];
			def[5] = def[7];
			def[7] = t3;
		}
		if(j != 0)
		{
			// dimension values: two cells of three bits per byte
			byte c = 0;
			int c2 = 0;
			do
			{
				if(c2 >= 9)
				{
					state.state += 16;
					return 0;
				}
				// Packs two cells per byte, three bits each, giving five bytes with cell 8 alone.
				// Example: cells 7 and 6 give (7<<3)|6 = 0x3E.
				int odd = c2 % 2;
				if(odd != 0)
					c <<= 3;
				c |= def[c2];
				if(odd == 1 || 8 == c2)
				{
					// A zero byte is replaced by 0x80, so no emitted cell byte is 0.
					if(c == 0)
						c = (new Integer(128)).byteValue();
					// True only at c2 = 1, so only the first byte carries the 0x40 marker that
					// sets this encoding apart from the two-bit one. Example: 0x3E becomes 0x7E.
					if(odd == c2)
						c |= 0x40;
					state.data[state.status++] = c;
					c = 0;
				}
				c2++;
			} while(!DoWrap);
		}
		// three cells of two bits per byte
		byte c1 = 0;
		int i3 = 0;
		while(i3 < 9)
		{
			int third = i3 % 3;
			if(third != 0)
				c1 <<= 2;
			// Packs three two-bit cells per byte, giving three bytes. Example: cells 1, 0, 2 give
			// (1<<4)|(0<<2)|2 = 18.
			c1 |= def[i3];
			if(third == 2)
			{
				if(c1 == 0)
					c1 = (new Integer(128)).byteValue();
				state.data[state.status++] = c1;
				c1 = 0;
			}
			i3++;
			if(DoWrap)
				break;
		}

		state.state += 16;
		return 0;
	}

	/**
	 * Compiles DIM with one reference, emitting 25 and its pattern code, or with two references,
	 * emitting 26 and a byte packing both codes. The two-reference form is rejected unless the
	 * references come from different geometries.
	 */
	static int parseCharPair(DecodeState state)
	{
		boolean DoWrap = SgSimpleIntPoint.doWrap;
		IntHolder remainingTokens[] = state.tables;
		byte def[] = new byte[2];
		int iState = 0;
		IntHolder ctok = state.tables[state.offset];
		int index = state.offset;

		if(index - iState < 4)
			return -2000;
		if(remainingTokens[1].value != 36)
			return -2000;
		iState += 2;
		int i = 0;
		while(true)
		{
			def[i] = toPatternCode(remainingTokens[iState]);
			if(def[i] == 0)
				return -2000;
			if(remainingTokens[1].value == 43 && i == 0)
			{
				if(index - iState < 4)
					return -2000;
				iState += 2;
				if(!DoWrap)
				{
					i++;
					if(DoWrap)
						break;
					continue;
				}
			}
			if(remainingTokens[1].value != 37)
				return -2000;
			break;
		}
		int oper;
		if(i == 0)
		{
			oper = 25;
			if(!DoWrap)
			{
				state.data[state.status++] = (byte)oper;
				state.data[state.status++] = def[0];
				state.state = iState + 2;
				return 0;
			}
		}
		if((def[0] & 0xc) == (def[1] & 0xc))
			return -2000;
		def[0] = (byte)(def[0] << 4 | def[1]);
		oper = 26;
		state.data[state.status++] = (byte)oper;
		state.data[state.status++] = def[0];
		state.state = iState + 2;
		return 0;
	}

	/**
	 * Maps a geometry reference token to a four-bit code. Bits 8 and 4 select G1 or G2, and the
	 * low two bits give the part: 1 for boundary, 2 for interior, 3 for exterior, and 0 for the
	 * whole geometry. Any other token gives 0, which callers treat as an error.
	 */
	static byte toPatternCode(IntHolder token)
	{
		switch(token.value)
		{
		case 14: // '\016'
			return 4;

		case 13: // '\r'
			return 8;

		case 50: // '2'
			return 5;

		case 51: // '3'
			return 6;

		case 52: // '4'
			return 7;

		case 49: // '1'
			return 11;

		case 48: // '0'
			return 10;

		case 47: // '/'
			return 9;
		}
		return 0;
	}
}
