/*
 * Names integer constants in five groups, TAG, KIND, SLOT, FLAG and VALUE; as interface fields
 * they are implicitly public static final.
 */
package com.alvero.heap.writer;

public interface RecordTypes {
  /**
   * TAG values are not contiguous, so code testing them cannot assume a dense range.
   */
  int TAG_ONE = 1;
  int TAG_TWO = 2;
  int TAG_THREE = 4;
  int TAG_FOUR = 5;
  int TAG_FIVE = 10;
  int TAG_SIX = 12;
  int TAG_SEVEN = 0x1c;
  int TAG_EIGHT = 0x2c;
  int TAG_NINE = 13;
  int TAG_TEN = 14;
  int TAG_ELEVEN = 37;
  int TAG_TWELVE = 255;

  int KIND_ONE = 1;
  int KIND_TWO = 2;
  int KIND_THREE = 3;
  int KIND_FOUR = 4;
  int KIND_FIVE = 5;
  int KIND_SIX = 6;
  int KIND_SEVEN = 7;
  int KIND_EIGHT = 8;

  /**
   * KIND numbering continues with a second run, 0x20 through 0x27.
   */
  int KIND_NINE = 0x20;
  int KIND_TEN = 0x21;
  int KIND_ELEVEN = 0x22;
  int KIND_TWELVE = 0x23;
  int KIND_THIRTEEN = 0x24;
  int KIND_FOURTEEN = 0x25;
  int KIND_FIFTEEN = 0x26;
  int KIND_SIXTEEN = 0x27;

  /**
   * SLOT values run from 0x02 to 0x13 but skip 0x03.
   */
  int SLOT_ONE = 0x02;
  int SLOT_TWO = 0x04;
  int SLOT_THREE = 0x05;
  int SLOT_FOUR = 0x06;
  int SLOT_FIVE = 0x07;
  int SLOT_SIX = 0x08;
  int SLOT_SEVEN = 0x09;
  int SLOT_EIGHT = 0x0a;
  int SLOT_NINE = 0x0b;
  int SLOT_TEN = 0x0c;
  int SLOT_ELEVEN = 0x0d;
  int SLOT_TWELVE = 0x0e;
  int SLOT_THIRTEEN = 0x0f;
  int SLOT_FOURTEEN = 0x10;
  int SLOT_FIFTEEN = 0x11;
  int SLOT_SIXTEEN = 0x12;
  int SLOT_SEVENTEEN = 0x13;

  /**
   * Each FLAG is a single bit, so flags can be combined with OR and tested with AND.
   */
  int FLAG_ONE = 0x0001;
  int FLAG_TWO = 0x0002;
  int FLAG_FOUR = 0x0004;
  int FLAG_EIGHT = 0x0008;
  int FLAG_SIXTEEN = 0x0010;

  int VALUE_254 = 0xfe;
  int VALUE_137 = 0x89;
  int VALUE_138 = 0x8a;
  int VALUE_139 = 0x8b;
  int VALUE_140 = 0x8c;
  int VALUE_141 = 0x8d;
  int VALUE_142 = 0x8e;
  int VALUE_144 = 0x90;
  int VALUE_195 = 0xc3;
}
