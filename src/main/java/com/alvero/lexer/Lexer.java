/*
 * Table-driven scanner that splits a character stream into tokens and reports each one as an
 * integer kind plus start and end positions in a shared buffer. scan walks a DFA: charToClass maps
 * each symbol to a column, stateToClass maps each state to a row of transitionTable, and
 * actionFlags marks which states accept. It keeps the longest accepted prefix and backs the cursor
 * up to its end. A switch on that accepting state then either returns a kind, possibly changing
 * lexState and so the next token's start state, or drops the text and scans again. Callers read
 * getKind and the positions, then call reset to move on, while readChar refills, compacts or
 * doubles the buffer as a scan needs.
 */
package com.alvero.lexer;

import java.io.BufferedReader;

/**
 * Lexical Analyzer
 */
public final class Lexer {
  // Fields (private)

  private final int    bufferSize   = 512;
  private final int    noAction     = -1;
  private final int    noState      = -1;
  private final int    initialState = 0;
  private final int    maxStates = 2;
  /**
   * transitionTable is built with classCount + 10 = 14 columns, and every value read from
   * charToClass is used as a column index there.
   */
  private final int    classCount = 4;
  /**
   * scan feeds this value as a token's first symbol whenever atLineStart is set, without reading a
   * character; being one past the largest char, it has its own slot in charToClass.
   */
  private final int    eofClass = 65536;
  /**
   * readChar returns this once the reader reports end of input, and charToClass has 65538 entries,
   * so this index is valid too. As a token's first symbol it ends scanning with kind -1.
   */
  private final int    eofSymbol = 65537;
  /**
   * -1 means no token is held, so the next getKind scans; scan also leaves -1 at end of input.
   */
  private int    currentKind;
  private BufferedReader reader;
  /**
   * Count of valid characters in buffer. As scan uses them, tokenStart <= tokenEnd <= cursor <=
   * bufferEnd holds.
   */
  private int    bufferEnd;
  /**
   * Index of the next character readChar returns; backtrack moves it back to tokenEnd, so
   * characters read past the match are read again for the next token.
   */
  private int             cursor;
  /**
   * readChar moves the text from here on to index 0 when it needs room, so characters before the
   * token start are discarded.
   */
  private int             tokenStart;
  /**
   * Set by markTokenEnd each time scan enters an accepting state, so it ends the longest match
   * found so far.
   */
  private int             tokenEnd;
  /**
   * doubleBuffer can replace this array during a scan, so an array got from getBuffer is only
   * current until the next scan.
   */
  private char[]          buffer;
  /**
   * The stream offset of tokenStart: markTokenStart adds the characters passed over. Tokens of
   * length 3 and 5 from offset 0 leave it at 8.
   */
  private int             tokenOffset;
  /**
   * True at the start of input and when the previous match ended with one of the four characters
   * backtrack tests (\r, \n and two others); scan then feeds eofClass before any real character.
   */
  private boolean         atLineStart;
  /**
   * Index into stateToStart that picks the start state of the next token; cases in scan set it to
   * values from 0 to 6, so the previous token decides where the next one begins.
   */
  private int             lexState;

/*----------------------------------------------------------------------------*/
/*                             Constants                                      */
/*----------------------------------------------------------------------------*/

              // Action constants
              private final int    stateMarker     = 1 << 2;
              private final int    tokenFlag    = 1 << 0;
              private final int    maxFlag           = 6;
              private final int    zeroFlag         = 0;
              private final int    threeFlag         = 3;
              private final int    fiveFlag         = 5;
              /**
               * scan trims a trailing line break from a match only when the accepting state's
               * actionFlags entry has this bit set.
               */
              private final int    twoFlag         = 2;


  /**
   * Start state for each lexState from 0 to 6. Of these, only state 13 (lexState 3) is marked
   * accepting in actionFlags, so there scan records an empty match before reading anything.
   */
  private  final  int   [] stateToStart        = {0,28,30,13,34,35,36         };
  private  final  int   zeroStart      = 0;
  /**
   * Indexed by reportError's errorID; scan's default case prints entry 0.
   */
  private  final  String[] errorMessages       = {
      "Error: Internal error.\n",
      "Error: Unmatched input.\n"
  };
  /**
   * One entry per DFA state, 42 in all, matching stateToClass's length. A nonzero entry
   * (stateMarker, 4) marks an accepting state, whose number scan keeps in last_match and switches
   * on.
   */
  private final int [] actionFlags         = {
        zeroFlag,
        stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,
        stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,stateMarker,
        zeroFlag,stateMarker,stateMarker,zeroFlag,stateMarker,zeroFlag,stateMarker,
        zeroFlag,zeroFlag,zeroFlag,zeroFlag,zeroFlag,zeroFlag,zeroFlag,
        stateMarker,stateMarker,stateMarker,stateMarker,stateMarker
      };
    /**
     * Indices 0 to 65535 are char values, 65536 is eofClass and 65537 is eofSymbol, hence 65538
     * entries. parseTable builds a one-row table, and [0] takes that row.
     */
    private final int []  charToClass            = parseTable(1,65538,
      "13:9,12:2,13,12:2,13:18,12,11,8,13:3,10,9,13:5,5,4,2,4:10,3,13,1,7,6,13:2,3:26,13:4,3,13,3:26,13:65413,0:2"
                                             )[0];
      
  /**
   * Maps each of the 42 states to its row in transitionTable; this too is a single parsed row.
   */
  private  final int []  stateToClass          = parseTable(1,42,

      "0,1,2,1:2,3,1:2,4,5,1:3,6,1:9,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,22,23"
                                             )[0];
  /**
   * 24 rows by 14 columns. A cell holds the next state, or -1 (noState) where no transition
   * exists, which ends the current match.
   */
  private final int[][]  transitionTable       = parseTable(21+3,classCount+10,

      "1,2,3:8,4,3,5,3,-1:16,6,-1:8,"
      +"23,-1:14,"
      +"5,-1:4,8:3,-1:11,"
      +"9:3,-1:8,"
      +"1,25,40:3,27,40:6,41,40,-1:5,"
      +"26,-1:14,"
      +"12,-1:8,"
      +"40:4,31,40:5,37,40:2,-1:5,"
      +"7,-1:9,"
      +"38:4,32,38:8,"
      +"1,2,4,8,4:8,5,4,-1:6,"
      +"18,-1:7,"
      +"1,2,24,9,4:2,10,11,4:4,5,4,-1,"
      +"38:4,-1,38:8,-1:6,"
      +"14,-1:8,"
      +"38:4,7,38:8,"
      +"1,2,29,4:3,15,4,16,17,4:2,5,4,"
      +"1,2,19:6,20,19:5,1,2,"
      +"21:7,22,21:4,-1,"
      +"40:4,33,40:8,-1,"
      +"40:4,31,40:8,-1,"
      +"40:4,31,40:6,39,40"
      );

    


  /**
   * Scans on demand: a token is read only when its kind is first asked for after construction or
   * after reset.
   */
  public final int getKind()
  {
    ensureScanned(); return currentKind;
  }

  public final char[] getBuffer()
  {
    return buffer;
  }

  /**
   * The stream offset of the token's start, which callers use to index the text they scanned.
   */
  public final int getLength()
  {
    return tokenOffset;
  }

  /**
   * An index into getBuffer's array, valid only until the next scan, because readChar may shift
   * the text down to index 0.
   */
  public final int getStart()
  {
    return tokenStart;
  }

  /**
   * With getStart, the token is buffer[getStart() .. getEnd()); the end is that of the longest
   * match, trimmed of a line break only for states with twoFlag.
   */
  public final int getEnd()
  {
    return tokenEnd; // exclusive
  }


  /**
   * Consumes the current token: ensureScanned makes sure one was read, then -1 makes the next
   * getKind scan the following one. So two resets in a row skip a token.
   */
  public final void reset()
  {
    ensureScanned(); currentKind = -1;
  }


  protected final void ensureScanned()
  {
    // A kind of 0 or more means a token is held. -1, which end of input also leaves, scans again.
    if (currentKind >= 0) return;
    try
    {
      scan();
    }
    catch (java.io.IOException e)
    {
      // getKind and reset declare no checked exceptions, so read errors surface unchecked.
      throw new RuntimeException(e);
    }
  }


/**
   * Creates a new scanner.
   * There is also a java.io.InputStream version of this constructor.
   *
   * @param   reader   the java.io.Reader to read input from.
   */
  public Lexer(java.io.Reader reader)
  {
      this();
    // A null source fails at once with an Error rather than on the first read.
    if (null == reader)
    {
      throw(new Error("Error: Bad input stream initializer."));
    }
    this.reader = new BufferedReader(reader);
  }

  /**
   * Creates a new scanner.
   * There is also java.io.Reader version of this constructor.
   *
   * @param   inputStream   the java.io.Inputstream to read input from.
   */
  public Lexer(java.io.InputStream inputStream)
  {
      this();
    if (null == inputStream)
    {
      throw(new Error("Error: Bad input stream initializer."));
    }
    // InputStreamReader without a charset decodes with the platform default.
    this.reader = new BufferedReader(new java.io.InputStreamReader(inputStream));
  }

  private Lexer()
  {
    // Starts at bufferSize (512) chars; readChar doubles it when the current token fills it.
    buffer = new char[bufferSize];
    bufferEnd   = 0;
    cursor  = 0;
    tokenStart   = 0;
    tokenEnd   = 0;
    tokenOffset  = 0;
    // The first token of input is treated as starting a line, so scan feeds eofClass first.
    atLineStart = true;
    lexState    = 0;
    currentKind   = -1; // Non-zero for lazy evaluation
  }


  /**
   * Gets the next input character.
   *
   * @return     the next character of input, eofSymbol if end of input.
   */
  private int readChar() throws java.io.IOException
  {
    // Characters already buffered come first, including those given back by backtrack.
    if (cursor < bufferEnd)
    {
      return buffer[cursor++];          // Read from buffer
    }
    // Move unmatched input back to the beginning of the buffer
    if (0 != tokenStart)
    {
      // Only reached when cursor == bufferEnd. It moves [tokenStart, bufferEnd) to index 0 so the
      // freed slots take new input. Example: tokenStart 500 and bufferEnd 512 keep 12 characters,
      // leave cursor at 12 and read up to 500 more.
      int j = 0;
      for (int i = tokenStart; i < bufferEnd; i++, j++)
      {
        buffer[j] = buffer[i];                // Copy from start to end of buffer content
      }
      // tokenEnd shifts by the same amount. markTokenStart's tokenOffset sum stays right because
      // cursor - tokenStart is unchanged.
      tokenEnd -= tokenStart;
      tokenStart = 0;
      bufferEnd = cursor = j; // Pickup where we left off
      int read = reader.read(buffer, bufferEnd, buffer.length - bufferEnd); // Read file
      // End of input leaves cursor at bufferEnd, so a later call asks the reader again.
      if (-1 == read)
      {
        return eofSymbol;
      }
      bufferEnd += read;
    }

    // Repeat until characters are present in input
    while (cursor >= bufferEnd)
    {
      // With tokenStart at 0 nothing can be dropped, so a full buffer is doubled; a token longer
      // than 512 chars grows it to 1024.
      if (cursor >= buffer.length)
      {
        // EXTEND BUFFER
        buffer = doubleBuffer(buffer);
      }

      // READ FROM INPUT
      int read = reader.read(buffer, bufferEnd, buffer.length - bufferEnd); // Read file
      if (-1 == read)
      {
        return eofSymbol;
      }
      bufferEnd += read;
    }
    return buffer[cursor++];
  }

  /**
   * Drops one trailing \n and then one \r, so "\r\n" loses both, and the guards stop the match at
   * empty. Because backtrack then sets cursor to the trimmed end, the line break is read again as
   * input for the next token.
   */
  private void trimLineEnd()
  {
      if (tokenEnd > tokenStart && '\n' == buffer[tokenEnd - 1])
          --tokenEnd;
      if (tokenEnd > tokenStart && '\r' == buffer[tokenEnd - 1])
          --tokenEnd;
  }

  /**
   * Marks the beginning of a token.
   */
  private void markTokenStart()
  {
    // backtrack leaves cursor at the last match's end, so this adds that match's length, whether
    // the match was returned or dropped.
    tokenOffset += cursor - tokenStart;
    tokenStart = cursor;
  }

  /**
   * Marks the end of the current match.
   */
  private void markTokenEnd()
  {
      // Called each time an accepting state is entered, so after the loop tokenEnd marks the
      // longest match.
      tokenEnd = cursor;
  }

  private void backtrack()
  {
    // Characters read past the longest match are given back, and the next token starts at
    // tokenEnd.
    cursor = tokenEnd;
    // An empty match sets atLineStart to false, since it has no last character to test.
    atLineStart = tokenEnd > tokenStart && ('\r' == buffer[tokenEnd - 1] || '\n' == buffer[tokenEnd - 1] ||
                                 '\u07ec' == buffer[tokenEnd - 1] || '\u07ed' == buffer[tokenEnd - 1]);
  }

  /**
   * Copies every element into an array of twice the length; only indices below the old length hold
   * data.
   */
  private static char[] doubleBuffer(char[] char_array)
  {
    char[] local_array = new char[2 * char_array.length];
    for (int i = 0; i < char_array.length; ++i)
      local_array[i] = char_array[i];
    return local_array;
  }

  /**
   * Prints to standard output. With logmode it then throws; otherwise the caller carries on
   * scanning.
   */
  private void reportError(int errorID, boolean logmode)
  {
      System.out.print(errorMessages[errorID]);
      System.out.flush();
      if (logmode)
      {
        throw (new Error("Fatal Error.\n"));
      }
  }


  /**
   * Fills rows × cols in row-major order from comma-separated entries, where "v:n" stands for v
   * repeated n times and a run may cross into the next row. Example: rows 2, cols 3 and "7:4,1,2"
   * give {7,7,7} and {7,1,2}.
   */
  private static int[][] parseTable(int rows, int cols, String value_string) {
    int num = 0, repeat = 0;
    int[][] table = new int[rows][cols];

    for (int i = 0; i < rows; ++i) {

      for (int j = 0; j < cols; ++j) {
        // Cells still owed by the last run take num before any new entry is read.
        if (0 != repeat) {
          table[i][j] = num;
          repeat--;
        } else {
          // GET NEXT ENTRY(num)
          int comma = value_string.indexOf(',');
          String entry = (-1 == comma) ? value_string : value_string.substring(0, comma);
          // With no comma left, comma + 1 is 0 and value_string stays the same, so the last entry
          // is read again for any further cell.
          value_string = value_string.substring(comma + 1);

          // SET NUMBER IN TABLE AND CHECK FOR REPEAT
          int colon = entry.indexOf(':');
          if (-1 == colon) {
            table[i][j] = Integer.parseInt(entry);
          } else {
            // The first cell is filled here, so repeat counts down from n - 1.
            repeat = Integer.parseInt(entry.substring(colon + 1));
            num = Integer.parseInt(entry.substring(0, colon));
            table[i][j] = num;
            repeat--;
          }
        }
      }
    }

    return table;
  }


  /**
   * Scans the next token and stores its kind; the kind is -1 at the end of input.
   */
  public void scan() throws java.io.IOException
  {
    // symbol stays 1 until the first transition and marks the token's first symbol; last_match -1
    // means nothing has been accepted yet.
    int current_state = stateToStart[lexState], last_action = -1, last_match = -1, symbol = 1;
    markTokenStart();
    // A start state that accepts records an empty match at tokenStart.
    if (0 != actionFlags[current_state])
    {
      last_match  = current_state;
      markTokenEnd();
    }

    // Start matching characters
    while (true)
    {
      // GET TOKEN CODE VALUE
      int current_symbol = 0;
        // Only a token's first symbol can be the line-start marker, and it consumes no character.
        if (1 == symbol && atLineStart) current_symbol = eofClass; // add new line symbol
        else current_symbol = readChar();

      // DFA MATCHING BLOCK
      int dfa_state = transitionTable[stateToClass[current_state]][charToClass[current_symbol]];
        // End of input as a token's first symbol ends scanning with kind -1; end of input later in
        // a token goes through the table like any other symbol.
        if (eofSymbol == current_symbol && 1 == symbol)
        {
            currentKind =  noAction;
            return;
        }

      if (noState != dfa_state)
      {
        current_state = dfa_state;
        // Once the start state is left, end of input no longer returns -1 at once.
        symbol = 0;
        if (0 != actionFlags[current_state])
        {
          last_match  = current_state;
          markTokenEnd();
        }
        continue;
      }
      // LAST ACCEPT BLOCK
      else if (noAction == last_match)
      {
        // No accepting state was passed since the token began, so no prefix of the remaining input
        // forms a token.
        throw new Error("Lexical Error: Unmatched Input.");
      }
      else
      {

        // Trimming runs before backtrack, so the cursor lands before the removed line break.
        if (0 != (twoFlag & actionFlags[last_match])) trimLineEnd();
        backtrack();

        // Each case number is an accepting state. A returning case sets the kind and, where shown,
        // the lexState for the next token. Case 1 and the negative labels fall through to break,
        // so their text is dropped and the loop starts a new token.
        switch (last_match)
        {

        case -31:
          {
          }
        case -32:
          {
          }
        case -30:
          {
          }
        case -29:
          {
          }
        case -28:
          {
          }
        case -27:
          {
          }
        case -26:
          {
          }
        case -25:
          {
          }
        case -24:
          {
          }
        case -21:
          {
          }
        case -23:
          {
          }
        case -20:
          {
          }
        case -22:
          {
          }
        case -19:
          {
          }
        case -18:
          {
          }
        case -17:
          {
          }
        case -16:
          {
          }
        case -15:
          {
          }
        case -14:
          {
          }
        case -13:
          {
          }
        case -12:
          {
          }
        case -10:
          {
          }
        case -11:
          {
          }
        case -8:
          {
          }
        case -9:
          {
          }
        case -6:
          {
          }
        case -7:
          {
          }
        case -4:
          {
          }
        case -5:
          {
          }
        case -3:
          {
          }
        case -2:
          {
          }
        case -1:
          {
          }
        case 1:
          {
            break;
          }

        case 2:
          {
            {
              currentKind = 0; lexState =  1;
              return;
            }
          }

        case 3:
          {
            {
              currentKind = 10;
              return;
            }
          }

        case 4:
          {
            {
              currentKind = 15;
              return;
            }
          }

        case 5:
          {
            {
              currentKind = 11;
              return;
            }
          }

        case 6:
          {
            {
              currentKind = 1;    lexState =  1;
              return;
            }
          }

        case 7:
          {
            {
              currentKind = 12;  lexState =  3;
              return;
            }
          }

        case 8:
          {
            {
              currentKind = 4;    lexState =  2;
              return;
            }
          }

        case 9:
          {
            {
              currentKind = 5;
              return;
            }
          }

        case 10:
          {
            {
              currentKind = 2;    lexState =  0;
              return;
            }
          }

        case 11:
          {
            {
              currentKind = 9;    lexState =  4;
              return;
            }
          }

        case 12:
          {
            {
              currentKind = 3;    lexState =  0;
              return;
            }
          }

        case 14:
          {
            {
              currentKind = 13;  lexState =  0;
              return;
            }
          }

        case 13:
          {
            {
              currentKind = 14;
              return;
            }
          }

        case 15:
          {
            {
              currentKind = 2;   lexState =  0;
              return;
            }
          }

        case 16:
          {
            {
              // Same kind 7 as case 17 but lexState 5 instead of 6, so the next token is scanned
              // from a different start state.
              currentKind = 7;    lexState =  5;
              return;
            }
          }

        case 17:
          {
            {
              currentKind = 7;    lexState =  6;
              return;
            }
          }

        case 18:
          {
            {
              currentKind = 3;    lexState =  0;
              return;
            }
          }

        case 19:
          {
            {
              currentKind = 6;
              return;
            }
          }

        case 20:
          {
            {
              currentKind = 8;    lexState =  2;
              return;
            }
          }

        case 21:
          {
            {
              currentKind = 6;
              return;
            }
          }

        case 22:
          {
            {
              currentKind = 8;    lexState =  2;
              return;
            }
          }

        case 24:
          {
            {
              currentKind = 15;
              return;
            }
          }

        case 25:
          {
            {
              currentKind = 14;
              return;
            }
          }

        case 27:
          {
            {
              currentKind = 15;
              return;
            }
          }

        case 29:
          {
            {
              currentKind = 15;
              return;
            }
          }

        case 37:
          {
            {
              currentKind = 14;
              return;
            }
          }

        case 38:
          {
            {
              currentKind = 14;
              return;
            }
          }

        case 39:
          {
            {
              currentKind = 14;
              return;
            }
          }

        case 40:
          {
            {
              currentKind = 14;
              return;
            }
          }

        case 41:
          {
            {
              currentKind = 14;
              return;
            }
          }

        // Prints the internal-error message and, since logmode is false, falls out of the switch
        // so scanning restarts after the match.
        default:
          {
              // ERROR RECOVERY
            reportError(0, false);
          }
        }
      }

      // Need to match again, so reset counter.
      symbol = 1;
      // Reached after a dropped match or the default case; repeats the setup done on entry,
      // starting from the current lexState.
      current_state = stateToStart[lexState];
      last_action = -1;
      last_match = -1;
      markTokenStart();
      if (0 != actionFlags[current_state])
      {
        last_match  = current_state;
        markTokenEnd();
      }
    }
  }
}
