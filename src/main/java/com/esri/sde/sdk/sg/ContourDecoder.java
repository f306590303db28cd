/*
 * decodeBlock checks the mask and the two mode arguments, then fills a ParseState with the grid,
 * the code bytes, a 256-slot value stack and offset 1. It then reads one opcode byte at a time and
 * calls the ProjectionSetup at that index in the array from ProjectionTable.getProjections(). The
 * nested op classes share that ParseState: some take one operand byte by advancing header.pos,
 * some push or pop the stack through pushValue and popValues, and many set offset, the 0/1 result
 * register. Decoding stops on a zero byte, on StopOp, or on a nonzero type, and the final offset
 * is returned unless type holds an error code.
 */
package com.esri.sde.sdk.sg;

// Runs a byte-coded program of ops against a 3x3 grid of cell values.
class ContourDecoder
  {
  /**
   * Clears length, which decodeBlock's loop needs to stay at 1, so the program ends after this op
   * with the current offset as its result.
   */
  static class StopOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      parseState.length = 0;
      }
    }

  /**
   * Flips the 0/1 result register, so offset 1 becomes 0 and 0 becomes 1; it takes no operand
   * byte.
   */
  static class InvertOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      parseState.offset = 1 - parseState.offset;
      }
    }

  /**
   * Reads one operand byte and pushes either a single grid cell or the largest of a group of cells
   * chosen by that byte.
   */
  static class NeighborMaxOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      int grid[][] = parseState.grid;
      int value = 0;
      // The low nibble is the row selector and the high nibble is the column selector; the
      // sign-extending shift does no harm because only the low two bits of each are used below.
      int row = parseState.header.current() & 0xf;
      int column = parseState.header.current() >> 4;
      // Steps past the operand so the next dispatch in decodeBlock reads an opcode.
      parseState.header.pos += 1;
      // Bit 3 of the low nibble keeps the selectors as read, and when it is clear they trade
      // places. Example: operand 0x2B gives row 11 (bit 3 set, no swap) and column 2, so row & 3 =
      // 3 selects grid row 2 and column & 3 = 2 selects grid[2][1].
      if((row & 8) == 0)
        {
        int swap = row;
        row = column;
        column = swap;
        }
      // Selector 0 covers the first two rows/columns, 1..3 pick a single one
      switch(row & 3)
        {
        default:
          break;

        case 0: // '\0'
          // Row selector 0 spans grid rows 0 and 1: column selector 0 takes the top-left 2x2
          // maximum, and 1 to 3 take the larger of the two cells in column selector minus one.
          switch(column & 3)
            {
            default:
              break;

            case 0: // '\0'
              value = grid[0][0];
              if(grid[0][1] > value)
                value = grid[0][1];
              if(grid[1][0] > value)
                value = grid[1][0];
              if(grid[1][1] > value)
                value = grid[1][1];
              break;

            case 1: // '\001'
              value = Math.max(grid[0][0], grid[1][0]);
              break;

            case 2: // '\002'
              value = Math.max(grid[0][1], grid[1][1]);
              break;

            case 3: // '\003'
              value = Math.max(grid[0][2], grid[1][2]);
              break;
            }
          break;

        // Row selectors 1 to 3 name grid row selector minus one; there, column selector 0 takes
        // the larger of that row's first two cells, and 1 to 3 take one cell.
        case 3: // '\003'
          switch(column & 3)
            {
            case 0: // '\0'
              value = Math.max(grid[2][0], grid[2][1]);
              break;

            case 1: // '\001'
              value = grid[2][0];
              break;

            case 2: // '\002'
              value = grid[2][1];
              break;

            case 3: // '\003'
              value = grid[2][2];
              break;
            }
          break;

        case 2: // '\002'
          switch(column & 3)
            {
            case 0: // '\0'
              value = Math.max(grid[1][0], grid[1][1]);
              break;

            case 1: // '\001'
              value = grid[1][0];
              break;

            case 2: // '\002'
              value = grid[1][1];
              break;

            case 3: // '\003'
              value = grid[1][2];
              break;
            }
          break;

        case 1: // '\001'
          switch(column & 3)
            {
            case 0: // '\0'
              value = Math.max(grid[0][0], grid[0][1]);
              break;

            case 1: // '\001'
              value = grid[0][0];
              break;

            case 2: // '\002'
              value = grid[0][1];
              break;

            case 3: // '\003'
              value = grid[0][2];
              break;
            }
          break;
        }
      ContourDecoder.pushValue(parseState, value);
      }
    }

  /**
   * Pushes a value derived from countB or countC, as chosen by the operand byte, then steps past
   * that operand.
   */
  static class PushSelectOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      // Operand bit 3 picks countB, which decodeBlock sets from firstMode; otherwise it picks
      // countC, set from secondMode. Both are 0, 1 or 2.
      int i = (parseState.header.current() & 8) != 0 ? parseState.countB : parseState.countC;
      // Low two bits 1 push the chosen count minus one, so count 0 pushes -1; 3 pushes the
      // constant 2; 0 and 2 push the count unchanged.
      switch(parseState.header.current() & 3)
        {
        case 1: // '\001'
          i--;
          if(SgSimpleIntPoint.flowFlag)
            i = 2;
          break;

        case 3: // '\003'
          i = 2;
          break;

        default:
          break;
        }
      parseState.header.pos += 1;
      ContourDecoder.pushValue(parseState, i);
      }
    }

  /**
   * Sets offset to 1 only when none of the mask bits 0x01, 0x04 and 0x20 (together 0x25) is set;
   * it reads no operand.
   */
  static class FlagTestOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      parseState.offset = (parseState.body.bits & 0x25) != 0 ? 0 : 1;
      }
    }

  /**
   * Tests the grid against a per-cell pattern packed in the operand bytes and sets offset to 1 on
   * a match, 0 otherwise.
   */
  static class ReadPatternOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      boolean flowFlag = SgSimpleIntPoint.flowFlag;
      int grid[][] = parseState.grid;
      IntBuffer cursor = new IntBuffer();
      int pattern[][] = new int[3][3];
      // A separate cursor reads the pattern, so header.pos can be moved past the whole operand
      // first.
      cursor.set(parseState.header.items, parseState.header.pos);
      // Bit 6 of the first operand byte selects a five-byte form with 3-bit codes; otherwise three
      // bytes with 2-bit codes follow, and bit 6 stays free because the codes fill only bits 0 to
      // 5.
      boolean extended = (cursor.current() & 0x40) > 0;
      // Advancing by the full operand length here keeps the main cursor correct even when the
      // checks below stop early.
      parseState.header.pos += extended ? 5 : 3;
      extendedCheck:
      if(extended)
        {
        // Five bytes holding a 3-bit code per cell
        byte first = cursor.current();
        // Each byte holds two cells in bits 0-2 and 3-5, in the order [0][1] and [0][0], then
        // [1][0] and [0][2], then [1][2] and [1][1], then [2][1] and [2][0]; the fifth byte's low
        // bits hold [2][2].
        pattern[0][1] = first & 7;
        pattern[0][0] = first >> 3 & 7;
        byte second = cursor.items[++cursor.pos];
        pattern[1][0] = second & 7;
        pattern[0][2] = second >> 3 & 7;
        byte third = cursor.items[++cursor.pos];
        pattern[1][2] = third & 7;
        pattern[1][1] = third >> 3 & 7;
        byte fourth = cursor.items[++cursor.pos];
        pattern[2][1] = fourth & 7;
        pattern[2][0] = fourth >> 3 & 7;
        byte fifth = cursor.items[++cursor.pos];
        pattern[2][2] = fifth & 7;
        // With SgSimpleIntPoint.flowFlag clear, code 7 needs any value but -1, code 0 needs -1,
        // and codes 1, 2 and 4 need the cell to equal 0, 1 and 2. Codes 3, 5 and 6 accept
        // anything, and the loops stop at the first failing cell.
        boolean match = true;
        for(int row = 0; match && row < 3; row++)
          {
          for(int col = 0; match && col < 3; col++)
            {
            switch(pattern[row][col])
              {
              case 6: // '\006'
                if(!flowFlag)
                  break;

              case 7: // '\007'
                match = grid[row][col] != -1;
                if(!flowFlag)
                  break;

              case 0: // '\0'
                match = grid[row][col] == -1;
                if(!flowFlag)
                  break;

              case 1: // '\001'
                match = grid[row][col] == 0;
                if(!flowFlag)
                  break;

              case 2: // '\002'
                match = grid[row][col] == 1;
                if(!flowFlag)
                  break;

              case 4: // '\004'
                match = grid[row][col] == 2;
                break;
              }
            if(flowFlag)
              break;
            }

          if(flowFlag)
            break extendedCheck;
          }

        parseState.offset = match ? 1 : 0;
        return;
        }
      // Three bytes holding a 2-bit code per cell
      for(int row = 0; row < 3; row++)
        {
        // One byte per row; the inner loop fills columns from 2 down to 0, so column 2 sits in
        // bits 0-1 and column 0 in bits 4-5.
        byte bits = cursor.current();
        for(int col = 2; col >= 0; col--)
          {
          pattern[row][col] = bits & 3;
          bits >>= 2;
          if(flowFlag)
            break;
          }

        cursor.pos += 1;
        if(flowFlag)
          break;
        }

      // Code 1 needs a cell other than -1 and code 2 needs -1; codes 0 and 3 accept any value.
      // Example: row byte 0x06 gives codes 0, 1 and 2 for columns 0 to 2, so grid row {5, 0, -1}
      // matches.
      boolean valid = true;
      int row = 0;
      do
        {
        if(!valid || row >= 3)
          break;
        int col = 0;
        do
          {
          if(col >= 3)
            break;
          if(pattern[row][col] == 1 && grid[row][col] == -1 || pattern[row][col] == 2 && grid[row][col] != -1)
            {
            valid = false;
            if(!flowFlag)
              break;
            }
          col++;
          if(flowFlag)
            break;
          }
        while(true);
        row++;
        if(flowFlag)
          break;
        }
      while(true);

      parseState.offset = valid ? 1 : 0;
      }
    }

  /**
   * Pushes the constant 1; like the other constant pushes it takes no operand and sets type to
   * -2000 if the stack fills.
   */
  static class PushOneOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.pushValue(parseState, 1);
      }
    }

  static class PushMinusOneOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.pushValue(parseState, -1);
      }
    }

  static class PushTwoOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.pushValue(parseState, 2);
      }
    }

  static class PushZeroOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.pushValue(parseState, 0);
      }
    }

  /**
   * Pushes offset, so a test result can feed the stack comparisons or XorOp later.
   */
  static class PushResultOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.pushValue(parseState, parseState.offset);
      }
    }

  /**
   * Picks a cell value as NeighborMaxOp does, using up its operand byte, then pops it and sets
   * offset from whether extent.get() differs from -1.
   */
  static class NeighborCheckOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      (new NeighborMaxOp()).apply(parseState);
      ContourDecoder.popValues(parseState, 1);
      // The type check skips the read when the push filled the stack or the pop underflowed, since
      // both set -2000.
      if(parseState.type == 0)
        parseState.offset = parseState.extent.get() != -1 ? 1 : 0;
      }
    }

  /**
   * Sets offset to 1 only when all four cells of the top-left 2x2 block are -1; the byte after the
   * opcode is skipped unread.
   */
  static class AllNegativeOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      int grid[][] = parseState.grid;
      parseState.offset = grid[1][1] == -1 && grid[0][0] == -1 && grid[0][1] == -1 && grid[1][0] == -1 ? 1 : 0;
      parseState.header.pos += 1;
      }
    }

  /**
   * Sets offset to 1 when countB, countC and the centre cell are equal, the upper two cells of the
   * right column include one above -1, and the left two cells of the bottom row include one above
   * -1. Example: counts 1 and 1, centre 1, grid[1][2] = 0 and grid[2][0] = 3 give 1.
   */
  static class EqualLevelsOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      int grid[][] = parseState.grid;
      parseState.offset = parseState.countB == parseState.countC && parseState.countB == grid[1][1] && (grid[0][2] > -1 || grid[1][2] > -1) && (grid[2][0] > -1 || grid[2][1] > -1) ? 1 : 0;
      parseState.header.pos += 1;
      }
    }

  /**
   * Uses the same edge conditions as EqualLevelsOp, but the centre must be at least 0 and below
   * the larger of countB and countC; with counts 2 and 0 only centres 0 and 1 qualify.
   */
  static class LessThanMaxOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      int grid[][] = parseState.grid;
      parseState.offset = grid[1][1] > -1 && grid[1][1] < Math.max(parseState.countB, parseState.countC) && (grid[0][2] > -1 || grid[1][2] > -1) && (grid[2][0] > -1 || grid[2][1] > -1) ? 1 : 0;
      parseState.header.pos += 1;
      }
    }

  /**
   * Sets offset to 1 when the centre is -1 while at least one of the other three top-left 2x2
   * cells is above -1.
   */
  static class CenterNegativeOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      int grid[][] = parseState.grid;
      parseState.offset = grid[1][1] == -1 && (grid[0][0] > -1 || grid[0][1] > -1 || grid[1][0] > -1) ? 1 : 0;
      parseState.header.pos += 1;
      }
    }

  /**
   * Needs a centre above -1. With operand bit 3 set, cells [2][0] and [2][1] must both be -1;
   * otherwise cells [0][2] and [1][2] must both be -1. The operand is consumed either way.
   */
  static class VerticalPairOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      int grid[][] = parseState.grid;
      // current() is the operand byte, because decodeBlock has already moved past the opcode.
      if((parseState.header.current() & 8) != 0)
        {
        parseState.offset = grid[1][1] > -1 && grid[2][0] == -1 && grid[2][1] == -1 ? 1 : 0;
        if(!SgSimpleIntPoint.flowFlag)
          {
          parseState.header.pos += 1;
          return;
          }
        }
      parseState.offset = grid[1][1] > -1 && grid[0][2] == -1 && grid[1][2] == -1 ? 1 : 0;
      parseState.header.pos += 1;
      }
    }

  /**
   * Copies mask bit 0x40 into offset as 0 or 1 and skips one operand byte.
   */
  static class ExtendedFlagOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      parseState.offset = (parseState.body.bits & 0x40) == 0 ? 0 : 1;
      parseState.header.pos += 1;
      }
    }

  /**
   * Mirror of VerticalPairOp: operand bit 3 selects the right-column test, and a clear bit selects
   * the bottom-row test.
   */
  static class HorizontalPairOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      int grid[][] = parseState.grid;
      if((parseState.header.current() & 8) != 0)
        {
        parseState.offset = grid[1][1] > -1 && grid[0][2] == -1 && grid[1][2] == -1 ? 1 : 0;
        if(!SgSimpleIntPoint.flowFlag)
          {
          parseState.header.pos += 1;
          return;
          }
        }
      parseState.offset = grid[1][1] > -1 && grid[2][0] == -1 && grid[2][1] == -1 ? 1 : 0;
      parseState.header.pos += 1;
      }
    }

  /**
   * When offset is nonzero, moves header.pos one byte ahead, so the next program byte is never
   * dispatched; one byte covers a whole op only if that op takes no operand.
   */
  static class SkipIfTrueOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      if(parseState.offset != 0)
        {
        parseState.header.pos += 1;
        }
      }
    }

  /**
   * The inverse of SkipIfTrueOp: skips the next byte when offset is 0.
   */
  static class SkipIfFalseOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      if(parseState.offset == 0)
        {
        parseState.header.pos += 1;
        }
      }
    }

  /**
   * Pops one value and XORs it into offset; with 0/1 values a popped 1 inverts the result and a 0
   * leaves it.
   */
  static class XorOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.popValues(parseState, 1);
      if(parseState.type == 0)
        parseState.offset ^= parseState.extent.get();
      }
    }

  /**
   * Pops two values and sets offset to 1 when extent.get() is below extent.get(1); the comparison
   * ops that follow differ only in the operator, and on underflow each leaves offset unchanged.
   */
  static class LessOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.popValues(parseState, 2);
      if(parseState.type == 0)
        parseState.offset = parseState.extent.get() < parseState.extent.get(1) ? 1 : 0;
      }
    }

  static class LessEqualOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.popValues(parseState, 2);
      if(parseState.type == 0)
        parseState.offset = parseState.extent.get() <= parseState.extent.get(1) ? 1 : 0;
      }
    }

  static class NotEqualOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.popValues(parseState, 2);
      if(parseState.type == 0)
        parseState.offset = parseState.extent.get() != parseState.extent.get(1) ? 1 : 0;
      }
    }

  static class GreaterOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.popValues(parseState, 2);
      if(parseState.type == 0)
        parseState.offset = parseState.extent.get() > parseState.extent.get(1) ? 1 : 0;
      }
    }

  static class GreaterEqualOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.popValues(parseState, 2);
      if(parseState.type == 0)
        parseState.offset = parseState.extent.get() >= parseState.extent.get(1) ? 1 : 0;
      }
    }

  static class EqualOp
      implements ProjectionSetup
    {

    public void apply(ParseState parseState)
      {
      ContourDecoder.popValues(parseState, 2);
      if(parseState.type == 0)
        parseState.offset = parseState.extent.get() == parseState.extent.get(1) ? 1 : 0;
      }
    }

  // Pushes onto the value stack; flags -2000 once the stack is full
  static void pushValue(ParseState parseState, int value)
    {
    parseState.extent.values[parseState.extent.index++] = value;
    // countA is 256, the stack array length, so the push that fills slot 255 sets the error and
    // decodeBlock stops before any write past the array.
    if(parseState.extent.index >= parseState.countA)
      parseState.type = -2000;
    }

  // Drops values from the stack; flags -2000 on underflow
  static void popValues(ParseState parseState, int count)
    {
    // On underflow the index is left as it was, and callers check type before reading, so no slot
    // below 0 is read.
    if(parseState.extent.index - count < 0)
      {
      parseState.type = -2000;
      if(!SgSimpleIntPoint.flowFlag)
        return;
      }
    parseState.extent.index -= count;
    }

  /**
   * Returns 1 for a null program, 0 when mask bit 0x8000 is clear, -2006 for a mode outside 1, 2,
   * 4 and 8, -2000 on stack overflow or underflow, and otherwise the final offset.
   */
  static int decodeBlock(int firstMode, int secondMode, Mask mask, int grid[][], byte code[])
    {
    boolean flowFlag = SgSimpleIntPoint.flowFlag;
    ParseState parseState = new ParseState();
    int stack[] = new int[256];
    ProjectionTable table = new ProjectionTable();
    ProjectionSetup projections[] = table.getProjections();
    if(code == null)
      return 1;
    if((mask.bits & 0x8000) == 0)
      return 0;
    // Only the low byte counts: mode 1 gives 0, modes 2 and 4 give 1, and mode 8 gives 2, so 0x108
    // also gives 2.
    switch(firstMode & 0xff)
      {
      case 1: // '\001'
        parseState.countB = 0;
        if(!flowFlag)
          break;

      case 2: // '\002'
      case 4: // '\004'
        parseState.countB = 1;
        if(!flowFlag)
          break;

      case 8: // '\b'
        parseState.countB = 2;
        if(!flowFlag)
          break;

      default:
        return -2006;
      }
    switch(secondMode & 0xff)
      {
      case 1: // '\001'
        parseState.countC = 0;
        if(!flowFlag)
          break;

      case 2: // '\002'
      case 4: // '\004'
        parseState.countC = 1;
        if(!flowFlag)
          break;

      case 8: // '\b'
        parseState.countC = 2;
        if(!flowFlag)
          break;

      default:
        return -2006;
      }
    parseState.body = mask;
    parseState.grid = grid;
    parseState.bytes = code;
    parseState.header.set(parseState.bytes, 0);
    // offset starts at 1, so a program whose first byte is 0 returns 1.
    parseState.offset = 1;
    parseState.parts = stack;
    parseState.extent.set(parseState.parts, 0);
    parseState.countA = parseState.extent.index + 256;
    parseState.length = 1;
    parseState.type = 0;
    do
      {
      // A zero byte ends the program, length drops only through StopOp, and any nonzero type ends
      // decoding with that error code.
      if(parseState.type != 0 || parseState.header.current() == 0 || parseState.length != 1)
        break;
      // pos moves past the opcode before dispatch, so an op that takes an operand finds it at
      // header.current().
      projections[parseState.header.items[parseState.header.pos++]].apply(parseState);
      if(flowFlag)
        break;
      }
    while(true);
    if(parseState.type == 0)
      parseState.type = parseState.offset;
    return parseState.type;
    }
  }
