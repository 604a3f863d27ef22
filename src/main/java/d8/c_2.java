package d8;

import java.util.Map;

import o7.d_2;
import o7.f_2;

import v7.e_2;

public final class c_2 {

  private final x7.c_2 rsDecoder;

  public c_2() {
    rsDecoder = new x7.c_2(x7.a_2.o);
  }

  // Reed-Solomon correction of one codeword block; offset 0 takes every codeword, 1 and 2 the two interleaved halves.
  private void correctBlock(byte[] result, int blockIndex, int blockCount, int numECWords, int offset) throws d_2 {
    int totalCount = (numECWords + blockCount);
    int step;
    if (offset == 0) step = 1;
    else                                  step = 2;

    int[] block = new int[totalCount / step];
    for (int i = 0; i < totalCount; i++) {
      // Offset 1 keeps even i and offset 2 odd i. For example, 84+40 = 124 codewords at step 2
      // give 62 per half.
      if (offset == 0 || i % 2 == offset - 1) block[i / step] = result[i + blockIndex] & 0xFF;
    }

    try {
      rsDecoder.a(block, numECWords / step);
    } catch (x7.d_2 ignored) {
      throw d_2.a();
    }

    for (int i = 0; i < blockCount; i++) {
      if (offset == 0 || i % 2 == offset - 1) result[i + blockIndex] = (byte) block[i / step];
    }
  }

  public e_2 decode(v7.b_2 image, Map<o7.e_2, ?> hints) throws d_2, f_2 {
    a_2 matrixByteReader = new a_2(image);
    byte[] codewords = matrixByteReader.a();

    // The first 20 codewords (10 data, 10 check) are corrected before byte 0 is read, because the
    // mode below comes from it.
    correctBlock(codewords, 0, 10, 10, 0);

    // Only the low four bits are used; values 2 to 5 are accepted and anything else throws.
    int correctedCharacter = codewords[0] & 0xF;
    int resultLength = 0;

    switch (correctedCharacter) {
      case 2:
      case 3:
      case 4:
        correctBlock(codewords, 20, 84, 40, 1);
        correctBlock(codewords, 20, 84, 40, 2);
        resultLength = 94;
        break;

      case 5:
        correctBlock(codewords, 20, 68, 56, 1);
        correctBlock(codewords, 20, 68, 56, 2);
        resultLength = 78;
        break;
      default:
        throw f_2.a();
    }

    byte[] resultBytes = new byte[resultLength];
    System.arraycopy(codewords, 0, resultBytes, 0, 10);
    // Skips the check codewords at 10..19. Mode 5 copies 68 bytes starting at index 20.
    System.arraycopy(codewords, 20, resultBytes, 10, resultBytes.length - 10);

    return b_2.a(resultBytes, correctedCharacter);
  }
}
