/*
 * Computes the discrete Fourier transform of real float data whose length is a power of two, and
 * its inverse, through the two SampleProcessor methods. process copies the input into a reusable
 * buffer, runs transformForward on it and repacks the result into size + 2 interleaved floats;
 * processInPlace unpacks that layout into out and runs transformBackward there. Each direction
 * combines an optional radix-2 or radix-4 stage, log2(size) / 3 radix-8 passes, two permutations
 * and a sign flip of odd entries, with the inverse running these steps in reversed order and
 * scaling by 1 / size. The buffer, the factors table and the trigonometric constants are instance
 * state rewritten on each call, so calls on one instance must not overlap.
 */
package app.signal;

/**
 * Nothing written by one call is needed by the next: buffer is resized and then overwritten,
 * factors is refilled before each read, and the constants are recomputed at the start of every
 * transform.
 */
public class FloatFft1D implements SampleProcessor {

    /**
     * Work array for process, so the caller's input array is left unchanged; ensureCapacity
     * reallocates it whenever its length differs from the requested size.
     */
    private float[] buffer = new float[0];
  private double[] scratch = new double[0];
    /**
     * Loop limits for the 31 nested loops in bitReverseWithTable, radix8Pass and
     * inverseRadix8Pass. Each of those methods fills all 31 entries before reading them. Trailing
     * entries of 2 make their outer loop levels, which all start at 2, run exactly once.
     */
    private int[] factors = new int[31];
    /**
     * pi and the derived constants below are set at the start of transformForward and
     * transformBackward, and the radix-8 passes read them from these fields, so the passes must
     * only run after that setup.
     */
    private float pi;
    /**
     * Scale for 45-degree rotations, used in block 0, block 1 and the twiddled block pairs of both
     * radix-8 passes.
     */
    private float invSqrt2;
    /**
     * Equal to 2 * invSqrt2; read only by block 1 of inverseRadix8Pass, where it doubles a
     * 45-degree rotation.
     */
    private float sqrt2;
    /**
     * Cosine and sine of pi / 8, read only by block 1 (the block starting at 8 * stride) of each
     * radix-8 pass.
     */
    private float cosEighthPi;
    private float sinEighthPi;
    private float twoPi;

  /**
   * Forward transform of in[0..size-1] into out[0..size+1]; in needs at least size entries and out
   * at least size + 2. The result is interleaved (real, imaginary) pairs from frequency 0 up to
   * size / 2, the first and last pair having a zero imaginary part. Traced for in = {1, 2, 3, 4}:
   * out = {10, 0, -2, 2, -2, 0}. Throws IllegalArgumentException when size is not a positive power
   * of two.
   */
  @Override
  public void process(final float[] in, final int size, final float[] out) {
    // Checked before buffer is touched, so a rejected size leaves the previous buffer as it was.
    validateSize(size);
    ensureCapacity(size);
    // transformForward works in place, so the input is copied first and in stays unchanged.
    System.arraycopy(in, 0, buffer, 0, size);
    // In the size 4 trace, buffer ends as {10, -2, -2, 2}: slot 0 holds frequency 0, slot 1 the
    // frequency size / 2 term, and slots 2 and 3 the real and imaginary part of frequency 1.
    transformForward(buffer, size);
    out[0] = buffer[0];
    // Frequency 0 of a real input has no imaginary part in this layout, so slot 1 is zeroed here
    // after its old value has been kept in buffer[1].
    out[1] = 0f;
    // For size 1 the buffer has a single entry, so nothing is copied here and the output is
    // {in[0], 0, 0}.
    if (size > 1) {
      // Entries 2 to size - 1 are already in interleaved pair order and move unchanged.
      System.arraycopy(buffer, 2, out, 2, size - 2);
      // The frequency size / 2 term moves from slot 1 to the end of the array, where
      // processInPlace reads it back from.
      out[size] = buffer[1];
    }
    // The last pair also has a zero imaginary part.
    out[size + 1] = 0f;
  }

  /**
   * Inverse of process: reads the size + 2 layout from chunk, of which entries 0 to size are used,
   * and writes the time-domain values into out, which needs at least size entries and never fewer
   * than 2. chunk is not modified and buffer is not used; the transform runs directly in out.
   * Traced for chunk = {10, 0, -2, 2, -2, 0} and size 4: out = {1, 2, 3, 4}.
   */
  @Override
  public void processInPlace(final float[] chunk, final int size, final float[] out) {
    validateSize(size);
    // chunk[1] is the zero imaginary part of frequency 0 in the process layout; its copy is
    // overwritten on the next line.
    System.arraycopy(chunk, 0, out, 0, size);
    // Moves the frequency size / 2 term from chunk[size] back to slot 1, restoring the packed
    // order transformBackward expects. For size 1 this still writes out[1].
    out[1] = chunk[size];
    // For size 1 transformBackward returns without changes, so out[0] is chunk[0], matching what
    // process produced for that size.
    transformBackward(out, size);
  }

    /**
     * Accepts a size only when it has exactly one set bit. Example: 12 is binary 1100; after two
     * shifts the loop sees the set bits of 3 and 1, the count reaches 2 and it throws. 8 has one
     * set bit and passes. Zero and negative sizes are rejected before the bit count.
     */
    private void validateSize(final int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("The specified DFT size is not a power of two.");
        }
        // value is shifted down to 0, so the loop visits every bit of a positive size once.
        int value = size;
        int powerCount = 0;
        while (value != 0) {
            // Shifting right then left clears the lowest bit, so this comparison is true exactly
            // when that bit is set.
            if (value >> 1 << 1 != value) {
                powerCount++;
                // Throws on the second set bit without scanning the remaining higher bits.
                if (powerCount > 1) {
                    throw new IllegalArgumentException("The specified DFT size is not a power of two.");
                }
            }
            value >>= 1;
        }
    }

    /**
     * Reallocates on any length mismatch, larger or smaller, so buffer.length always equals the
     * last size process accepted; alternating sizes allocate a new array on every call. Old
     * contents are dropped, which is fine because process overwrites the first size entries
     * straight after.
     */
    private void ensureCapacity(final int size) {
        if (buffer.length != size) {
            buffer = new float[size];
        }
  }

    /**
     * Forward transform of data[0..size-1] in place, leaving the packed result process reads. The
     * stage plan depends on log2(size) mod 3: remainder 2 starts with one radix-4 stage, remainder
     * 1 with one radix-2 stage, remainder 0 with none. Then log2(size) / 3 radix-8 passes follow
     * with span growing by 8, so the last pass always has stride 1 and state equal to size. The
     * two permutations and a sign flip of odd entries finish the result.
     */
    private void transformForward(final float[] data, final int size) {
        int span = 1;
        int n = 1;
        int log2Size = 0;
        // The constants are set before the size search, so the fields hold valid values even when
        // the method returns early.
        pi = (float) (4 * Math.atan(1));
        final float theta = (float) (pi / 8);
        invSqrt2 = (float) (1 / Math.sqrt(2));
        sqrt2 = 2f * invSqrt2;
        cosEighthPi = (float) Math.cos(theta);
        sinEighthPi = (float) Math.sin(theta);
        twoPi = 2f * pi;
        // Sizes that are not a power of two up to 2^31 are left untouched.
        for (int k = 1; k <= 31; k++) {
            // n doubles before the comparison, so it takes values 2, 4, 8, and log2Size ends as
            // the exponent with 2^log2Size equal to size; for size 16 the loop stops at k = 4.
            log2Size = k;
            n += n;
            if (n == size) {
                break;
            }
        }
        // After validateSize only size 1 reaches this return: n is at least 2 when first compared,
        // and if the loop runs all 31 steps n has overflowed to a negative int.
        if (n != size) {
            return;
        }
        int passes;
        // passes = log2Size / 3 is assigned inside the condition. log2Size 5 gives passes 1 and 5
        // > 4, so a radix-4 stage runs; log2Size 4 gives 4 == 4 and a radix-2 stage; log2Size 6
        // gives passes 2, 6 > 7 and 6 == 7 are both false, and no extra stage runs.
        if (log2Size > 3 * (passes = log2Size / 3) + 1) {
            span = 4;
            // stride * span equals size before each stage: for size 32 the radix-4 stage uses
            // stride 8, and the following radix-8 pass uses span 32 and stride 1.
            final int stride = n / span;
            // Combines the four quarters of data element by element; for size 4 and input {1, 2,
            // 3, 4} this gives {10, -2, -2, -2}.
            butterfly4(stride, data, 0, stride, 2 * stride, 3 * stride);
        } else if (log2Size == 3 * passes + 1) {
            span = 2;
            final int stride = n / span;
            // Combines the two halves element by element; for size 2 this leaves a0 + a1 in slot 0
            // and a0 - a1 in slot 1, which need no permutation or sign change afterwards.
            butterfly2(stride, data, 0, stride);
        }
        // With passes 0 (sizes 2 and 4) only the single radix-2 or radix-4 stage runs.
        if (passes > 0) {
            for (int pass = 1; pass <= passes; pass++) {
                // span grows by 8 per pass: size 64 runs passes with (span, stride) of (8, 8) and
                // then (64, 1), size 16 runs (16, 1) after its radix-2 stage with span 2.
                span *= 8;
                final int stride = n / span;
                // The same array and the same offsets 0, stride, ..., 7 * stride are passed as xs
                // and ys, so reads through ys touch the same storage as xs, which the block pairs
                // inside radix8Pass rely on.
                radix8Pass(stride, span, data, 0, stride,
                        2 * stride, 3 * stride, 4 * stride, 5 * stride, 6 * stride,
                        7 * stride, data, 0,
                        stride, 2 * stride, 3 * stride, 4 * stride, 5 * stride, 6 * stride,
                        7 * stride);
            }
        }
        // Both permutations consist of disjoint swaps; transformBackward undoes them by running
        // them in the opposite order.
        bitReverse(log2Size, data);
        bitReverseWithTable(log2Size, data);
        // Negates every odd entry from index 3, the second value of each pair from the second pair
        // on; slot 1 is skipped because it holds the frequency size / 2 term. For input {1, 2, 3,
        // 4}, data is {10, -2, -2, -2} before this loop and {10, -2, -2, 2} after it.
        for (int j = 3; j < size; j += 2) {
            data[j] = -data[j];
        }
    }

    /**
     * Inverse of transformForward on data[0..size-1] in place: sign flip, the two permutations in
     * reversed order, radix-8 passes with state shrinking from size, then the radix-2 or radix-4
     * stage last, and finally a multiply by 1 / size. Before that multiply the traced sizes 2, 4
     * and 8 all leave the input scaled by size, which the multiply removes. Size 1 returns before
     * any step.
     */
    private void transformBackward(final float[] data, final int size) {
        // Recomputed here as well because inverseRadix8Pass reads these fields and a backward call
        // may come before any forward call on this instance.
        pi = (float) (4 * Math.atan(1));
        final float theta = (float) (pi / 8);
        invSqrt2 = (float) (1 / Math.sqrt(2));
        sqrt2 = 2f * invSqrt2;
        cosEighthPi = (float) Math.cos(theta);
        sinEighthPi = (float) Math.sin(theta);
        twoPi = 2f * pi;
        int log2Size = 0;
        int p = 1;
        // Same search as in transformForward; p reaches size when log2Size is its exponent.
        for (int k = 1; k <= 31; k++) {
            log2Size = k;
            p += p;
            if (p == size) {
                break;
            }
        }
        // Only size 1 reaches this return after validateSize, so for that size no scaling is
        // applied.
        if (p != size) {
            return;
        }
        int stride;
        // Flipping first restores the signs transformForward flipped last; for the packed {10, -2,
        // -2, 2} of size 4 this gives {10, -2, -2, -2}.
        for (int j = 3; j < size; j += 2) {
            data[j] = -data[j];
        }
        // Same pass count as the forward plan; the remainder of log2Size / 3 decides the final
        // small stage below.
        final int passes = log2Size / 3;
        // Reversed order relative to transformForward, which ran bitReverse first.
        bitReverseWithTable(log2Size, data);
        bitReverse(log2Size, data);
        if (passes != 0) {
            // p plays the role of state and is divided by 8 after each pass, starting at size:
            // size 64 runs (state, stride) of (64, 1) and then (8, 8), the forward sequence
            // backwards.
            p = size;
            for (int pass = 1; pass <= passes; pass++) {
                // stride * p equals size, so each pass again covers the whole array in p / 8
                // blocks of 8 * stride entries.
                stride = size / p;
                // As in the forward call, xs and ys are the same array with the same offsets.
                inverseRadix8Pass(stride, p, data, 0, stride,
                        2 * stride, 3 * stride, 4 * stride, 5 * stride, 6 * stride,
                        7 * stride, data, 0, stride,
                        2 * stride, 3 * stride, 4 * stride, 5 * stride, 6 * stride,
                        7 * stride);
                p /= 8;
            }
        }
        // Same remainder test as in transformForward, now run after the radix-8 passes. For size
        // 4, data {10, -2, -2, -2} becomes {4, 8, 12, 16}.
        if (log2Size > 3 * passes + 1) {
            stride = size / 4;
            inverseButterfly4(stride, data, 0, stride, 2 * stride, 3 * stride);
        } else if (log2Size == 3 * passes + 1) {
            stride = size / 2;
            // butterfly2 is reused because applying it twice returns each input doubled: for size
            // 2, {a0 + a1, a0 - a1} becomes {2 * a0, 2 * a1}, and the scaling below halves it.
            butterfly2(stride, data, 0, stride);
        }
        // Removes the factor size left by the stages: {4, 8, 12, 16} times 1/4 gives {1, 2, 3, 4};
        // for a constant input of 1s and size 8 the inverse pass leaves all 8s, which become 1s
        // here.
        final float scale = 1f / size;
        for (int j = 0; j != size; j++) {
            data[j] *= scale;
        }
    }

  /**
   * For each i below n, replaces a[i1 + i] and a[i2 + i] with their sum and difference; 3 and 1
   * become 4 and 2. The regions must not overlap for the result to be a plain butterfly; the
   * callers pass i2 = i1 + n.
   */
  private void butterfly2(final int n, final float[] a, final int i1, final int i2) {
    for (int i = 0; i < n; i++) {
      // The sum goes to a temporary because a[i1 + i] is still needed for the difference on the
      // next line.
      final float x1 = a[i1 + i] + a[i2 + i];
      a[i2 + i] = a[i1 + i] - a[i2 + i];
      a[i1 + i] = x1;
    }
  }

    /**
     * For each i below n, combines the four entries at i1, i2, i3 and i4 plus i: i1 gets the sum
     * of all four, i2 the first/third sum minus the second/fourth sum, i3 and i4 the differences
     * of the first/third and second/fourth entries. For {1, 2, 3, 4} the result is {10, -2, -2,
     * -2}.
     */
    @SuppressWarnings("SameParameterValue")
    private void butterfly4(final int n, final float[] a, final int i1, final int i2, final int i3,
                            final int i4) {
        for (int i = 0; i < n; i++) {
            final float x1 = a[i1 + i] + a[i3 + i];
            final float x2 = a[i2 + i] + a[i4 + i];
            // i3 and i4 are written from the old values before i1 and i2 change, so each
            // difference uses unmodified inputs.
            a[i3 + i] = a[i1 + i] - a[i3 + i];
            a[i4 + i] = a[i2 + i] - a[i4 + i];
            a[i1 + i] = x1 + x2;
            a[i2 + i] = x1 - x2;
        }
    }

    /**
     * Counterpart of butterfly4 that leaves the inputs scaled by 4: i3 and i4 are doubled and then
     * added to or subtracted from the sum and difference of i1 and i2. For {10, -2, -2, -2}: x1 =
     * 8, x2 = 12, x3 = -4, x4 = -4, giving {4, 8, 12, 16}, which transformBackward scales by 1/4.
     */
    @SuppressWarnings("SameParameterValue")
    private void inverseButterfly4(final int n, final float[] a, final int i1, final int i2, final int i3,
                                   final int i4) {
        for (int i = 0; i < n; i++) {
            // All four temporaries are read before any write, so the four stores below may come in
            // any order.
            final float x1 = a[i1 + i] + a[i2 + i];
            final float x2 = a[i1 + i] - a[i2 + i];
            final float x3 = a[i3 + i] + a[i3 + i];
            final float x4 = a[i4 + i] + a[i4 + i];
            a[i1 + i] = x1 + x3;
            a[i3 + i] = x1 - x3;
            a[i2 + i] = x2 + x4;
            a[i4 + i] = x2 - x4;
        }
    }

    /**
     * Reverses the order of the odd-indexed entries inside each band [2^m, 2^(m+1)) of the first
     * 2^k entries and leaves even entries alone. index walks up the odd indices while j walks down
     * the odd indices of the same band. For k = 4 it swaps 5 with 7, 9 with 15 and 11 with 13; for
     * k of 1 or 2 it swaps nothing.
     */
    private void bitReverse(final int k, final float[] a) {
        // j starts at the top odd index of band [2, 4) and limit at that band's lower edge minus
        // one.
        int j = 3;
        int limit = 1;
        int n = 1;
        for (int i = 0; i < k; i++) {
            // n = 2^k; k is at most 30 here because size is a positive int, so n does not
            // overflow.
            n += n;
        }
        for (int index = 3; index < n; index += 2) {
            // Swapping only while j > index exchanges each pair once; without the test the second
            // half of a band would swap the entries back.
            if (j > index) {
                final float x = a[index];
                a[index] = a[j];
                a[j] = x;
            }
            j -= 2;
            // When j falls to the band's lower bound, index is the band's last odd entry, so 2 *
            // index + 1 is the top odd entry of the next band and index becomes the new bound:
            // after index 7, j becomes 15 and limit 7.
            if (j <= limit) {
                j = 2 * index + 1;
                limit = index;
            }
        }
    }

    // Swaps the value pairs into bit-reversed order.
    private void bitReverseWithTable(final int k, final float[] a) {
        int n = 1;
        for (int i = 0; i < k; i++) {
            n += n;
        }
        // factors[i] = n / 2^i for i below k: n = 8 gives 8, 4, 2. Each loop level steps by the
        // next coarser factor, so together the levels count like digits.
        factors[0] = n;
        for (int i = 1; i < k; i++) {
            factors[i] = factors[i - 1] / 2;
        }
        // The remaining levels get 2 so their loops, which start at 2, run exactly once.
        for (int j = k; j < 31; j++) {
            factors[j] = 2;
        }
        int first = 1;
        // Copied into final locals; the factors array is not read again inside the loops.
        final int f0 = this.factors[0];
        final int f1 = this.factors[1];
        final int f2 = this.factors[2];
        final int f3 = this.factors[3];
        final int f4 = this.factors[4];
        final int f5 = this.factors[5];
        final int f6 = this.factors[6];
        final int f7 = this.factors[7];
        final int f8 = this.factors[8];
        final int f9 = this.factors[9];
        final int f10 = this.factors[10];
        final int f11 = this.factors[11];
        final int f12 = this.factors[12];
        final int f13 = this.factors[13];
        final int f14 = this.factors[14];
        final int f15 = this.factors[15];
        final int f16 = this.factors[16];
        final int f17 = this.factors[17];
        final int f18 = this.factors[18];
        final int f19 = this.factors[19];
        final int f20 = this.factors[20];
        final int f21 = this.factors[21];
        final int f22 = this.factors[22];
        final int f23 = this.factors[23];
        final int f24 = this.factors[24];
        final int f25 = this.factors[25];
        final int f26 = this.factors[26];
        final int f27 = this.factors[27];
        final int f28 = this.factors[28];
        final int f29 = this.factors[29];
        final int f30 = this.factors[30];
        // The innermost active level steps by the coarsest factor, so consecutive index31 values
        // jump across the range, which gives the reversed order. For n = 8 the index31 values are
        // 2, 6, 4, 8.
        for (int index1 = 2; index1 <= f30; index1 += 2) {
            for (int index2 = index1; index2 <= f29; index2 += f30) {
                for (int index3 = index2; index3 <= f28; index3 += f29) {
                    for (int index4 = index3; index4 <= f27; index4 += f28) {
                        for (int index5 = index4; index5 <= f26; index5 += f27) {
                            for (int index6 = index5; index6 <= f25; index6 += f26) {
                                for (int index7 = index6; index7 <= f24; index7 += f25) {
                                    for (int index8 = index7; index8 <= f23; index8 += f24) {
                                        for (int index9 = index8; index9 <= f22; index9 += f23) {
                                            for (int index10 = index9; index10 <= f21; index10 += f22) {
                                                for (int index11 = index10; index11 <= f20; index11 += f21) {
                                                    for (int index12 = index11; index12 <= f19; index12 += f20) {
                                                        for (int index13 = index12; index13 <= f18; index13 += f19) {
                                                            for (int index14 = index13; index14 <= f17; index14 += f18) {
                                                                for (int index15 = index14; index15 <= f16; index15 += f17) {
                                                                    for (int index16 = index15; index16 <= f15; index16 += f16) {
                                                                        for (int index17 = index16; index17 <= f14; index17 += f15) {
                                                                            for (int index18 = index17; index18 <= f13; index18 += f14) {
                                                                                for (int index19 = index18; index19 <= f12; index19 += f13) {
                                                                                    for (int index20 = index19; index20 <= f11; index20 += f12) {
                                                                                        for (int index21 = index20; index21 <= f10; index21 += f11) {
                                                                                            for (int index22 = index21; index22 <= f9; index22 += f10) {
                                                                                                for (int index23 = index22; index23 <= f8; index23 += f9) {
                                                                                                    for (int index24 = index23; index24 <= f7; index24 += f8) {
                                                                                                        for (int index25 = index24; index25 <= f6; index25 += f7) {
                                                                                                            for (int index26 = index25; index26 <= f5; index26 += f6) {
                                                                                                                for (int index27 = index26; index27 <= f4; index27 += f5) {
                                                                                                                    for (int index28 = index27; index28 <= f3; index28 += f4) {
                                                                                                                        for (int index29 = index28; index29 <= f2; index29 += f3) {
                                                                                                                            for (int index30 = index29; index30 <= f1; index30 += f2) {
                                                                                                                                for (int index31 = index30; index31 <= f0; index31 += f1) {
                                                                                                                                    // Runs once per index31 value: j starts below n and
                                                                                                                                    // its step is f0 = n.
                                                                                                                                    for (int j = index31 - 1; j < n; j += f0) {
                                                                                                                                        // first < j performs each swap once, from the lower
                                                                                                                                        // side; without it a pair would be swapped back when
                                                                                                                                        // first reaches its partner.
                                                                                                                                        if (first < j) {
                                                                                                                                            // first and j point at the second entry of a pair,
                                                                                                                                            // so first - 1 and j - 1 are the first entries;
                                                                                                                                            // first = 1 stands for entries 0 and 1.
                                                                                                                                            final float x = a[first - 1];
                                                                                                                                            a[first - 1] = a[j - 1];
                                                                                                                                            a[j - 1] = x;
                                                                                                                                            final float y = a[first];
                                                                                                                                            a[first] = a[j];
                                                                                                                                            a[j] = y;
                                                                                                                                        }
                                                                                                                                        // first advances one pair per innermost iteration,
                                                                                                                                        // so it visits 1, 3, 5, ... up to n - 1.
                                                                                                                                        first += 2;
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Forward radix-8 pass; the first block of each group needs no twiddle factors.
    @SuppressWarnings("SameParameterValue")
    private void radix8Pass(final int n, final int state, final float[] xs, final int x0, final int x1,
                            final int x2, final int x3, final int x4, final int x5, final int x6, final int x7, final float[] ys, final int y0,
                            final int y1, final int y2, final int y3, final int y4, final int y5, final int y6, final int y7) {
        // One radix-8 stage over the whole array, made of state / 8 blocks of 8 * n entries, where
        // n is the stride and state * n equals the size. Blocks 0 and 1 are handled in the
        // offset-0 branch; the others come in pairs of an even block forwardIndex and an odd block
        // reverseIndex, twiddled by angles offset * pi / state. The nested loops, driven by
        // factors, produce the offsets in the order traced below. For state 8 only block 0 is
        // processed.
        this.factors[0] = state / 8;
        // Halves factors[0] = state / 8 down to 2 and fills the rest with 2: state 64 gives 8, 4,
        // 2, 2, and so on. For state 8, state / 8 is 1, which the first branch replaces, so every
        // entry becomes 2 and the loops run once.
        for (int kFactor = 1; kFactor < 31; kFactor++) {
            if (this.factors[kFactor - 1] < 2) {
                this.factors[kFactor - 1] = 2;
                this.factors[kFactor] = 2;
            } else if (this.factors[kFactor - 1] == 2) {
                this.factors[kFactor] = 2;
            } else {
                this.factors[kFactor] = this.factors[kFactor - 1] / 2;
            }
        }
        // A block pair with loop offset o uses the angle o * theta, where theta = pi / state.
        final float theta = pi / state;
        // forwardIndex walks even blocks 2, 4, 6 upward while reverseIndex walks odd blocks
        // downward inside each band, restarting at 2 * forwardIndex - 1; this is the same walk
        // bitReverse uses for odd entries.
        int reverseIndex = 3;
        int reverseLimit = 2;
        int forwardIndex = 2;
        final int f0 = this.factors[0];
        final int f1 = this.factors[1];
        final int f2 = this.factors[2];
        final int f3 = this.factors[3];
        final int f4 = this.factors[4];
        final int f5 = this.factors[5];
        final int f6 = this.factors[6];
        final int f7 = this.factors[7];
        final int f8 = this.factors[8];
        final int f9 = this.factors[9];
        final int f10 = this.factors[10];
        final int f11 = this.factors[11];
        final int f12 = this.factors[12];
        final int f13 = this.factors[13];
        final int f14 = this.factors[14];
        final int f15 = this.factors[15];
        final int f16 = this.factors[16];
        final int f17 = this.factors[17];
        final int f18 = this.factors[18];
        final int f19 = this.factors[19];
        final int f20 = this.factors[20];
        final int f21 = this.factors[21];
        final int f22 = this.factors[22];
        final int f23 = this.factors[23];
        final int f24 = this.factors[24];
        final int f25 = this.factors[25];
        final int f26 = this.factors[26];
        final int f27 = this.factors[27];
        final int f28 = this.factors[28];
        final int f29 = this.factors[29];
        final int f30 = this.factors[30];
        // For state 64 the index31 values are 2, 6, 4, 8, giving offsets 0, 4, 2, 6; after the
        // offset-0 iteration, the three others process the block pairs (2, 3), (4, 7) and (6, 5).
        for (int index1 = 2; index1 <= f30; index1 += 2) {
            for (int index2 = index1; index2 <= f29; index2 += f30) {
                for (int index3 = index2; index3 <= f28; index3 += f29) {
                    for (int index4 = index3; index4 <= f27; index4 += f28) {
                        for (int index5 = index4; index5 <= f26; index5 += f27) {
                            for (int index6 = index5; index6 <= f25; index6 += f26) {
                                for (int index7 = index6; index7 <= f24; index7 += f25) {
                                    for (int index8 = index7; index8 <= f23; index8 += f24) {
                                        for (int index9 = index8; index9 <= f22; index9 += f23) {
                                            for (int index10 = index9; index10 <= f21; index10 += f22) {
                                                for (int index11 = index10; index11 <= f20; index11 += f21) {
                                                    for (int index12 = index11; index12 <= f19; index12 += f20) {
                                                        for (int index13 = index12; index13 <= f18; index13 += f19) {
                                                            for (int index14 = index13; index14 <= f17; index14 += f18) {
                                                                for (int index15 = index14; index15 <= f16; index15 += f17) {
                                                                    for (int index16 = index15; index16 <= f15; index16 += f16) {
                                                                        for (int index17 = index16; index17 <= f14; index17 += f15) {
                                                                            for (int index18 = index17; index18 <= f13; index18 += f14) {
                                                                                for (int index19 = index18; index19 <= f12; index19 += f13) {
                                                                                    for (int index20 = index19; index20 <= f11; index20 += f12) {
                                                                                        for (int index21 = index20; index21 <= f10; index21 += f11) {
                                                                                            for (int index22 = index21; index22 <= f9; index22 += f10) {
                                                                                                for (int index23 = index22; index23 <= f8; index23 += f9) {
                                                                                                    for (int index24 = index23; index24 <= f7; index24 += f8) {
                                                                                                        for (int index25 = index24; index25 <= f6; index25 += f7) {
                                                                                                            for (int index26 = index25; index26 <= f5; index26 += f6) {
                                                                                                                for (int index27 = index26; index27 <= f4; index27 += f5) {
                                                                                                                    for (int index28 = index27; index28 <= f3; index28 += f4) {
                                                                                                                        for (int index29 = index28; index29 <= f2; index29 += f3) {
                                                                                                                            for (int index30 = index29; index30 <= f1; index30 += f2) {
                                                                                                                                for (int index31 = index30; index31 <= f0; index31 += f1) {
                                                                                                                                    // Every loop variable starts at its parent's value
                                                                                                                                    // and rises by a step of at least 2, and all start
                                                                                                                                    // at 2, so offset is 0 only on the first innermost
                                                                                                                                    // iteration.
                                                                                                                                    float offset = index31 - 2;
                                                                                                                                    if (offset <= 0.0) {
                                                                                                                                        // Block 0: radix-8 combination of eight real values
                                                                                                                                        // with no twiddles. With all eight inputs 1, s04 =
                                                                                                                                        // s15 = s26 = s37 = 2 and every difference is 0, so
                                                                                                                                        // x0 gets 8 and the other seven slots get 0.
                                                                                                                                        for (int k = 0; k < n; k++) {
                                                                                                                                            float s04 = xs[x0 + k] + xs[x4 + k];
                                                                                                                                            float s15 = xs[x1 + k] + xs[x5 + k];
                                                                                                                                            float s26 = xs[x2 + k] + xs[x6 + k];
                                                                                                                                            float s37 = xs[x3 + k] + xs[x7 + k];
                                                                                                                                            float d04 = xs[x0 + k] - xs[x4 + k];
                                                                                                                                            float d15 = xs[x1 + k] - xs[x5 + k];
                                                                                                                                            float d26 = xs[x2 + k] - xs[x6 + k];
                                                                                                                                            float d37 = xs[x3 + k] - xs[x7 + k];
                                                                                                                                            // All sums and differences are already in locals, so
                                                                                                                                            // slots 2 and 3 can be written before slots 0 and 1.
                                                                                                                                            xs[x2 + k] = s04 - s26;
                                                                                                                                            xs[x3 + k] = s15 - s37;
                                                                                                                                            float sum0 = s04 + s26;
                                                                                                                                            float sum1 = s15 + s37;
                                                                                                                                            // x0 receives the sum of all eight inputs and x1 the
                                                                                                                                            // alternating sum s04 + s26 - s15 - s37.
                                                                                                                                            xs[x0 + k] = sum0 + sum1;
                                                                                                                                            xs[x1 + k] = sum0 - sum1;
                                                                                                                                            // Rotation by 45 degrees: invSqrt2 scales the
                                                                                                                                            // difference and the sum of d15 and d37.
                                                                                                                                            float rotDiff = invSqrt2 * (d15 - d37);
                                                                                                                                            float rotSum = invSqrt2 * (d15 + d37);
                                                                                                                                            xs[x4 + k] = d04 + rotDiff;
                                                                                                                                            xs[x7 + k] = d26 + rotSum;
                                                                                                                                            xs[x6 + k] = d04 - rotDiff;
                                                                                                                                            xs[x5 + k] = rotSum - d26;
                                                                                                                                        }
                                                                                                                                        // Block 1 exists only when state > 8; for state 8
                                                                                                                                        // the array holds a single block.
                                                                                                                                        if (state > 8) {
                                                                                                                                            // Block 1 spans 8 * n to 16 * n; its eight values
                                                                                                                                            // sit at y0 to y7 plus k, which in every call from
                                                                                                                                            // transformForward are the same slots as x0 to x7
                                                                                                                                            // plus k.
                                                                                                                                            int start = n * 8;
                                                                                                                                            int end = start + n;
                                                                                                                                            for (int k = start; k < end; k++) {
                                                                                                                                                // Pairs (2, 6) and (3, 7) are combined with
                                                                                                                                                // 45-degree rotations through invSqrt2 before the pi
                                                                                                                                                // / 8 rotations below.
                                                                                                                                                float t26d = invSqrt2 * (ys[y2 + k] - ys[y6 + k]);
                                                                                                                                                float t26s = invSqrt2 * (ys[y2 + k] + ys[y6 + k]);
                                                                                                                                                float r0p = ys[y0 + k] + t26d;
                                                                                                                                                float r4p = ys[y4 + k] + t26s;
                                                                                                                                                float r0m = ys[y0 + k] - t26d;
                                                                                                                                                float r4m = ys[y4 + k] - t26s;
                                                                                                                                                float t37d = invSqrt2 * (ys[y3 + k] - ys[y7 + k]);
                                                                                                                                                float t37s = invSqrt2 * (ys[y3 + k] + ys[y7 + k]);
                                                                                                                                                float r1p = ys[y1 + k] + t37d;
                                                                                                                                                float r5p = ys[y5 + k] + t37s;
                                                                                                                                                float r1m = ys[y1 + k] - t37d;
                                                                                                                                                float r5m = ys[y5 + k] - t37s;
                                                                                                                                                // rot1 multiplies (r1p, r5p), read as a complex
                                                                                                                                                // number, by e^(i pi/8); rot2 further down
                                                                                                                                                // multiplies (r1m, r5m) by -sin(pi/8) + i cos(pi/8),
                                                                                                                                                // a rotation by 5 pi / 8.
                                                                                                                                                float rot1Re = r1p * cosEighthPi - r5p * sinEighthPi;
                                                                                                                                                float rot1Im = r5p * cosEighthPi + r1p * sinEighthPi;
                                                                                                                                                // Results go back to the same eight slots in a
                                                                                                                                                // permuted order with two of them negated, the order
                                                                                                                                                // inverseRadix8Pass reads block 1 in.
                                                                                                                                                ys[y0 + k] = r0p + rot1Re;
                                                                                                                                                ys[y6 + k] = r0p - rot1Re;
                                                                                                                                                ys[y7 + k] = r4p + rot1Im;
                                                                                                                                                ys[y1 + k] = rot1Im - r4p;
                                                                                                                                                float rot2Re = -r1m * sinEighthPi - r5m * cosEighthPi;
                                                                                                                                                float rot2Im = r1m * cosEighthPi - r5m * sinEighthPi;
                                                                                                                                                ys[y2 + k] = r0m + rot2Re;
                                                                                                                                                ys[y4 + k] = r0m - rot2Re;
                                                                                                                                                ys[y5 + k] = r4m + rot2Im;
                                                                                                                                                ys[y3 + k] = rot2Im - r4m;
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    } else {
                                                                                                                                        // Only cos1 and sin1 come from Math; powers 2 to 7
                                                                                                                                        // follow by angle addition, for example cos2 =
                                                                                                                                        // cos1^2 - sin1^2 and cos7 from angles 3 and 4. For
                                                                                                                                        // an angle of pi/4 this gives cos2 = 0 and sin2 = 1
                                                                                                                                        // up to float rounding, and rounding accumulates
                                                                                                                                        // toward the seventh power.
                                                                                                                                        float angle = offset * theta;
                                                                                                                                        float cos1 = (float) Math.cos(angle);
                                                                                                                                        float sin1 = (float) Math.sin(angle);
                                                                                                                                        float cos2 = cos1 * cos1 - sin1 * sin1;
                                                                                                                                        float sin2 = cos1 * sin1 + cos1 * sin1;
                                                                                                                                        float cos3 = cos1 * cos2 - sin1 * sin2;
                                                                                                                                        float sin3 = cos2 * sin1 + sin2 * cos1;
                                                                                                                                        float cos4 = cos2 * cos2 - sin2 * sin2;
                                                                                                                                        float sin4 = cos2 * sin2 + cos2 * sin2;
                                                                                                                                        float cos5 = cos2 * cos3 - sin2 * sin3;
                                                                                                                                        float sin5 = cos3 * sin2 + sin3 * cos2;
                                                                                                                                        float cos6 = cos3 * cos3 - sin3 * sin3;
                                                                                                                                        float sin6 = cos3 * sin3 + cos3 * sin3;
                                                                                                                                        float cos7 = cos3 * cos4 - sin3 * sin4;
                                                                                                                                        float sin7 = cos4 * sin3 + sin4 * cos3;
                                                                                                                                        // Each block covers 8 * n entries; start and mirror
                                                                                                                                        // are the first entries of the even and odd block,
                                                                                                                                        // and k and m advance together over the first n of
                                                                                                                                        // each, with the x and y offsets reaching the rest.
                                                                                                                                        int blockSize = n * 8;
                                                                                                                                        int start = forwardIndex * blockSize;
                                                                                                                                        int mirror = reverseIndex * blockSize;
                                                                                                                                        int end = start + n;
                                                                                                                                        for (int k = start; k < end; k++) {
                                                                                                                                            int m = mirror + k - start;
                                                                                                                                            // Input i is read as a complex value with its real
                                                                                                                                            // part in the even block (xs) and its imaginary part
                                                                                                                                            // in the odd block (ys), and is multiplied by the
                                                                                                                                            // twiddle for angle i * angle; input 0 stays
                                                                                                                                            // unrotated.
                                                                                                                                            float re1 = xs[x1 + k] * cos1
                                                                                                                                                    - ys[y1 + m] * sin1;
                                                                                                                                            float im1 = xs[x1 + k] * sin1
                                                                                                                                                    + ys[y1 + m] * cos1;
                                                                                                                                            float re2 = xs[x2 + k] * cos2
                                                                                                                                                    - ys[y2 + m] * sin2;
                                                                                                                                            float im2 = xs[x2 + k] * sin2
                                                                                                                                                    + ys[y2 + m] * cos2;
                                                                                                                                            float re3 = xs[x3 + k] * cos3
                                                                                                                                                    - ys[y3 + m] * sin3;
                                                                                                                                            float im3 = xs[x3 + k] * sin3
                                                                                                                                                    + ys[y3 + m] * cos3;
                                                                                                                                            float re4 = xs[x4 + k] * cos4
                                                                                                                                                    - ys[y4 + m] * sin4;
                                                                                                                                            float im4 = xs[x4 + k] * sin4
                                                                                                                                                    + ys[y4 + m] * cos4;
                                                                                                                                            float re5 = xs[x5 + k] * cos5
                                                                                                                                                    - ys[y5 + m] * sin5;
                                                                                                                                            float im5 = xs[x5 + k] * sin5
                                                                                                                                                    + ys[y5 + m] * cos5;
                                                                                                                                            float re6 = xs[x6 + k] * cos6
                                                                                                                                                    - ys[y6 + m] * sin6;
                                                                                                                                            float im6 = xs[x6 + k] * sin6
                                                                                                                                                    + ys[y6 + m] * cos6;
                                                                                                                                            float re7 = xs[x7 + k] * cos7
                                                                                                                                                    - ys[y7 + m] * sin7;
                                                                                                                                            float im7 = xs[x7 + k] * sin7
                                                                                                                                                    + ys[y7 + m] * cos7;
                                                                                                                                            // Radix-8 butterfly on the twiddled complex values:
                                                                                                                                            // pairs (0, 4), (1, 5), (2, 6), (3, 7) first, then
                                                                                                                                            // sums and differences of those results, as in block
                                                                                                                                            // 0.
                                                                                                                                            float sr04 = xs[x0 + k] + re4;
                                                                                                                                            float si04 = ys[y0 + m] + im4;
                                                                                                                                            float dr04 = xs[x0 + k] - re4;
                                                                                                                                            float di04 = ys[y0 + m] - im4;
                                                                                                                                            float sr15 = re1 + re5;
                                                                                                                                            float si15 = im1 + im5;
                                                                                                                                            float dr15 = re1 - re5;
                                                                                                                                            float di15 = im1 - im5;
                                                                                                                                            float sr26 = re2 + re6;
                                                                                                                                            float si26 = im2 + im6;
                                                                                                                                            float dr26 = re2 - re6;
                                                                                                                                            float di26 = im2 - im6;
                                                                                                                                            float sr37 = re3 + re7;
                                                                                                                                            float si37 = im3 + im7;
                                                                                                                                            float dr37 = re3 - re7;
                                                                                                                                            float di37 = im3 - im7;
                                                                                                                                            // Even sums combine the (0, 4) and (2, 6) sums, odd
                                                                                                                                            // sums the (1, 5) and (3, 7) sums.
                                                                                                                                            float evenSumRe = sr04 + sr26;
                                                                                                                                            float evenSumIm = si04 + si26;
                                                                                                                                            float evenDiffRe = sr04 - sr26;
                                                                                                                                            float evenDiffIm = si04 - si26;
                                                                                                                                            float oddSumRe = sr15 + sr37;
                                                                                                                                            float oddSumIm = si15 + si37;
                                                                                                                                            float oddDiffRe = sr15 - sr37;
                                                                                                                                            float oddDiffIm = si15 - si37;
                                                                                                                                            // Cross terms multiply the (2, 6) difference by i
                                                                                                                                            // for A and by -i for B: the real part takes minus
                                                                                                                                            // or plus the other imaginary part.
                                                                                                                                            float crossARe = dr04 - di26;
                                                                                                                                            float crossAIm = di04 + dr26;
                                                                                                                                            float crossBRe = dr04 + di26;
                                                                                                                                            float crossBIm = di04 - dr26;
                                                                                                                                            float oddCrossARe = dr15 - di37;
                                                                                                                                            float oddCrossAIm = di15 + dr37;
                                                                                                                                            float oddCrossBRe = dr15 + di37;
                                                                                                                                            float oddCrossBIm = di15 - dr37;
                                                                                                                                            // Each of the eight complex results is split across
                                                                                                                                            // both blocks with some parts negated, for example
                                                                                                                                            // the total sum goes to xs[x0 + k] and ys[y7 + m];
                                                                                                                                            // inverseRadix8Pass reads them back from the same
                                                                                                                                            // slots.
                                                                                                                                            xs[x0 + k] = evenSumRe + oddSumRe;
                                                                                                                                            ys[y7 + m] = evenSumIm + oddSumIm;
                                                                                                                                            ys[y6 + m] = evenSumRe - oddSumRe;
                                                                                                                                            xs[x1 + k] = oddSumIm - evenSumIm;
                                                                                                                                            xs[x2 + k] = evenDiffRe - oddDiffIm;
                                                                                                                                            ys[y5 + m] = evenDiffIm + oddDiffRe;
                                                                                                                                            ys[y4 + m] = evenDiffRe + oddDiffIm;
                                                                                                                                            xs[x3 + k] = oddDiffRe - evenDiffIm;
                                                                                                                                            // rotA multiplies the odd cross term A by e^(i pi/4)
                                                                                                                                            // through invSqrt2 of its difference and sum.
                                                                                                                                            float rotARe = invSqrt2 * (oddCrossARe - oddCrossAIm);
                                                                                                                                            float rotAIm = invSqrt2 * (oddCrossARe + oddCrossAIm);
                                                                                                                                            xs[x4 + k] = crossARe + rotARe;
                                                                                                                                            ys[y3 + m] = crossAIm + rotAIm;
                                                                                                                                            ys[y2 + m] = crossARe - rotARe;
                                                                                                                                            xs[x5 + k] = rotAIm - crossAIm;
                                                                                                                                            // rotB multiplies the odd cross term B by (-1 + i) /
                                                                                                                                            // sqrt(2), a rotation by 3 pi / 4.
                                                                                                                                            float rotBRe = -invSqrt2 * (oddCrossBRe + oddCrossBIm);
                                                                                                                                            float rotBIm = invSqrt2 * (oddCrossBRe - oddCrossBIm);
                                                                                                                                            xs[x6 + k] = crossBRe + rotBRe;
                                                                                                                                            ys[y1 + m] = crossBIm + rotBIm;
                                                                                                                                            ys[y0 + m] = crossBRe - rotBRe;
                                                                                                                                            xs[x7 + k] = rotBIm - crossBIm;
                                                                                                                                        }
                                                                                                                                        // Moves to the next block pair: after (2, 3) come
                                                                                                                                        // (4, 7) and (6, 5), and then forwardIndex 8 with
                                                                                                                                        // reverseIndex 15.
                                                                                                                                        forwardIndex += 2;
                                                                                                                                        reverseIndex -= 2;
                                                                                                                                        if (reverseIndex <= reverseLimit) {
                                                                                                                                            reverseIndex = 2 * forwardIndex - 1;
                                                                                                                                            reverseLimit = forwardIndex;
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Inverse radix-8 pass; mirrors radix8Pass with conjugated twiddle factors.
    @SuppressWarnings("SameParameterValue")
    private void inverseRadix8Pass(final int n, final int state, final float[] xs, final int x0, final int x1,
                                   final int x2, final int x3, final int x4, final int x5, final int x6, final int x7, final float[] ys, final int y0,
                                   final int y1, final int y2, final int y3, final int y4, final int y5, final int y6, final int y7) {
        // Uses the same factor table, offset order and block pairing as radix8Pass, so block pairs
        // are visited in the same sequence; transformBackward calls it with state starting at size
        // and shrinking by 8.
        this.factors[0] = state / 8;
        for (int kFactor = 1; kFactor < 31; kFactor++) {
            if (this.factors[kFactor - 1] < 2) {
                this.factors[kFactor - 1] = 2;
                this.factors[kFactor] = 2;
            } else if (this.factors[kFactor - 1] == 2) {
                this.factors[kFactor] = 2;
            } else {
                this.factors[kFactor] = this.factors[kFactor - 1] / 2;
            }
        }
        // A block pair with loop offset o again uses the angle o * pi / state; the sign change
        // comes from sin1 below.
        final float theta = pi / state;
        int reverseIndex = 3;
        int reverseLimit = 2;
        int forwardIndex = 2;
        final int f0 = this.factors[0];
        final int f1 = this.factors[1];
        final int f2 = this.factors[2];
        final int f3 = this.factors[3];
        final int f4 = this.factors[4];
        final int f5 = this.factors[5];
        final int f6 = this.factors[6];
        final int f7 = this.factors[7];
        final int f8 = this.factors[8];
        final int f9 = this.factors[9];
        final int f10 = this.factors[10];
        final int f11 = this.factors[11];
        final int f12 = this.factors[12];
        final int f13 = this.factors[13];
        final int f14 = this.factors[14];
        final int f15 = this.factors[15];
        final int f16 = this.factors[16];
        final int f17 = this.factors[17];
        final int f18 = this.factors[18];
        final int f19 = this.factors[19];
        final int f20 = this.factors[20];
        final int f21 = this.factors[21];
        final int f22 = this.factors[22];
        final int f23 = this.factors[23];
        final int f24 = this.factors[24];
        final int f25 = this.factors[25];
        final int f26 = this.factors[26];
        final int f27 = this.factors[27];
        final int f28 = this.factors[28];
        final int f29 = this.factors[29];
        final int f30 = this.factors[30];
        for (int index1 = 2; index1 <= f30; index1 += 2) {
            for (int index2 = index1; index2 <= f29; index2 += f30) {
                for (int index3 = index2; index3 <= f28; index3 += f29) {
                    for (int index4 = index3; index4 <= f27; index4 += f28) {
                        for (int index5 = index4; index5 <= f26; index5 += f27) {
                            for (int index6 = index5; index6 <= f25; index6 += f26) {
                                for (int index7 = index6; index7 <= f24; index7 += f25) {
                                    for (int index8 = index7; index8 <= f23; index8 += f24) {
                                        for (int index9 = index8; index9 <= f22; index9 += f23) {
                                            for (int index10 = index9; index10 <= f21; index10 += f22) {
                                                for (int index11 = index10; index11 <= f20; index11 += f21) {
                                                    for (int index12 = index11; index12 <= f19; index12 += f20) {
                                                        for (int index13 = index12; index13 <= f18; index13 += f19) {
                                                            for (int index14 = index13; index14 <= f17; index14 += f18) {
                                                                for (int index15 = index14; index15 <= f16; index15 += f17) {
                                                                    for (int index16 = index15; index16 <= f15; index16 += f16) {
                                                                        for (int index17 = index16; index17 <= f14; index17 += f15) {
                                                                            for (int index18 = index17; index18 <= f13; index18 += f14) {
                                                                                for (int index19 = index18; index19 <= f12; index19 += f13) {
                                                                                    for (int index20 = index19; index20 <= f11; index20 += f12) {
                                                                                        for (int index21 = index20; index21 <= f10; index21 += f11) {
                                                                                            for (int index22 = index21; index22 <= f9; index22 += f10) {
                                                                                                for (int index23 = index22; index23 <= f8; index23 += f9) {
                                                                                                    for (int index24 = index23; index24 <= f7; index24 += f8) {
                                                                                                        for (int index25 = index24; index25 <= f6; index25 += f7) {
                                                                                                            for (int index26 = index25; index26 <= f5; index26 += f6) {
                                                                                                                for (int index27 = index26; index27 <= f4; index27 += f5) {
                                                                                                                    for (int index28 = index27; index28 <= f3; index28 += f4) {
                                                                                                                        for (int index29 = index28; index29 <= f2; index29 += f3) {
                                                                                                                            for (int index30 = index29; index30 <= f1; index30 += f2) {
                                                                                                                                for (int index31 = index30; index31 <= f0; index31 += f1) {
                                                                                                                                    // As in radix8Pass, offset is 0 only on the first
                                                                                                                                    // innermost iteration, which handles blocks 0 and 1.
                                                                                                                                    float offset = index31 - 2;
                                                                                                                                    if (offset <= 0.0) {
                                                                                                                                        // Block 0 in reverse: for the eight inputs 8, 0,
                                                                                                                                        // ..., 0 that radix8Pass produced from all 1s, s01 =
                                                                                                                                        // d01 = 8 and all other terms are 0, so every output
                                                                                                                                        // is 8, and the final 1/8 scaling in
                                                                                                                                        // transformBackward turns them back into 1s.
                                                                                                                                        for (int k = 0; k < n; k++) {
                                                                                                                                            float s01 = xs[x0 + k] + xs[x1 + k];
                                                                                                                                            float d01 = xs[x0 + k] - xs[x1 + k];
                                                                                                                                            // Slots 2 and 3, the (4, 6) sum, the (5, 7)
                                                                                                                                            // difference and the rotated terms are doubled while
                                                                                                                                            // slots 0 and 1 are not; together with the 1 / size
                                                                                                                                            // scaling these weights rebuild the inputs.
                                                                                                                                            float twice2 = xs[x2 + k] + xs[x2 + k];
                                                                                                                                            float twice3 = xs[x3 + k] + xs[x3 + k];
                                                                                                                                            float s46 = xs[x4 + k] + xs[x6 + k];
                                                                                                                                            float d46 = xs[x4 + k] - xs[x6 + k];
                                                                                                                                            float d75 = xs[x7 + k] - xs[x5 + k];
                                                                                                                                            float s75 = xs[x7 + k] + xs[x5 + k];
                                                                                                                                            // 45-degree rotation of the (7, 5) sum and the (4,
                                                                                                                                            // 6) difference through invSqrt2.
                                                                                                                                            float rotSum = invSqrt2 * (s75 + d46);
                                                                                                                                            float rotDiff = invSqrt2 * (s75 - d46);
                                                                                                                                            float sum02 = s01 + twice2;
                                                                                                                                            float sum13 = d01 + twice3;
                                                                                                                                            float diff02 = s01 - twice2;
                                                                                                                                            float diff13 = d01 - twice3;
                                                                                                                                            float twice46 = s46 + s46;
                                                                                                                                            float twiceRotSum = rotSum + rotSum;
                                                                                                                                            float twice75 = d75 + d75;
                                                                                                                                            float twiceRotDiff = rotDiff + rotDiff;
                                                                                                                                            // Each slot receives a sum or difference of the four
                                                                                                                                            // partial results; all inputs were read first, so
                                                                                                                                            // the write order does not matter.
                                                                                                                                            xs[x0 + k] = sum02 + twice46;
                                                                                                                                            xs[x1 + k] = sum13 + twiceRotSum;
                                                                                                                                            xs[x2 + k] = diff02 + twice75;
                                                                                                                                            xs[x3 + k] = diff13 + twiceRotDiff;
                                                                                                                                            xs[x4 + k] = sum02 - twice46;
                                                                                                                                            xs[x5 + k] = sum13 - twiceRotSum;
                                                                                                                                            xs[x6 + k] = diff02 - twice75;
                                                                                                                                            xs[x7 + k] = diff13 - twiceRotDiff;
                                                                                                                                        }
                                                                                                                                        // Block 1 exists only when state > 8, as in
                                                                                                                                        // radix8Pass.
                                                                                                                                        if (state > 8) {
                                                                                                                                            int start = n * 8;
                                                                                                                                            int end = start + n;
                                                                                                                                            for (int k = start; k < end; k++) {
                                                                                                                                                // Block 1 in reverse: rot1 multiplies (d06, s71),
                                                                                                                                                // read as a complex number, by e^(-i pi/8), the
                                                                                                                                                // opposite turn of the forward block's rot1.
                                                                                                                                                float s06 = ys[y0 + k] + ys[y6 + k];
                                                                                                                                                float d71 = ys[y7 + k] - ys[y1 + k];
                                                                                                                                                float d06 = ys[y0 + k] - ys[y6 + k];
                                                                                                                                                float s71 = ys[y7 + k] + ys[y1 + k];
                                                                                                                                                float rot1Re = d06 * cosEighthPi + s71 * sinEighthPi;
                                                                                                                                                float rot1Im = s71 * cosEighthPi - d06 * sinEighthPi;
                                                                                                                                                float s24 = ys[y2 + k] + ys[y4 + k];
                                                                                                                                                float d53 = ys[y5 + k] - ys[y3 + k];
                                                                                                                                                float d24 = ys[y2 + k] - ys[y4 + k];
                                                                                                                                                float s53 = ys[y5 + k] + ys[y3 + k];
                                                                                                                                                // rot2 multiplies (s53, -d24) by e^(-i pi/8).
                                                                                                                                                float rot2Re = s53 * cosEighthPi - d24 * sinEighthPi;
                                                                                                                                                float rot2Im = -s53 * sinEighthPi - d24 * cosEighthPi;
                                                                                                                                                // Outputs here come out doubled: the first four by
                                                                                                                                                // adding each expression to itself, the last four
                                                                                                                                                // through sqrt2, which equals 2 * invSqrt2 and so
                                                                                                                                                // doubles a 45-degree rotation.
                                                                                                                                                ys[y0 + k] = s06 + s24 + (s06 + s24);
                                                                                                                                                ys[y4 + k] = d71 + d53 + (d71 + d53);
                                                                                                                                                ys[y1 + k] = rot1Re + rot2Re + (rot1Re + rot2Re);
                                                                                                                                                ys[y5 + k] = rot1Im + rot2Im + (rot1Im + rot2Im);
                                                                                                                                                float evenRe = s06 - s24;
                                                                                                                                                float evenIm = d71 - d53;
                                                                                                                                                ys[y2 + k] = sqrt2 * (evenIm + evenRe);
                                                                                                                                                ys[y6 + k] = sqrt2 * (evenIm - evenRe);
                                                                                                                                                float oddRe = rot1Re - rot2Re;
                                                                                                                                                float oddIm = rot1Im - rot2Im;
                                                                                                                                                ys[y3 + k] = sqrt2 * (oddIm + oddRe);
                                                                                                                                                ys[y7 + k] = sqrt2 * (oddIm - oddRe);
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    } else {
                                                                                                                                        // Conjugated twiddles: sin1 is negated and the
                                                                                                                                        // angle-addition steps carry that sign into sin2 to
                                                                                                                                        // sin7, so each power turns the opposite way from
                                                                                                                                        // radix8Pass.
                                                                                                                                        float angle = offset * theta;
                                                                                                                                        float cos1 = (float) Math.cos(angle);
                                                                                                                                        float sin1 = (float) -Math.sin(angle);
                                                                                                                                        float cos2 = cos1 * cos1 - sin1 * sin1;
                                                                                                                                        float sin2 = cos1 * sin1 + cos1 * sin1;
                                                                                                                                        float cos3 = cos1 * cos2 - sin1 * sin2;
                                                                                                                                        float sin3 = cos2 * sin1 + sin2 * cos1;
                                                                                                                                        float cos4 = cos2 * cos2 - sin2 * sin2;
                                                                                                                                        float sin4 = cos2 * sin2 + cos2 * sin2;
                                                                                                                                        float cos5 = cos2 * cos3 - sin2 * sin3;
                                                                                                                                        float sin5 = cos3 * sin2 + sin3 * cos2;
                                                                                                                                        float cos6 = cos3 * cos3 - sin3 * sin3;
                                                                                                                                        float sin6 = cos3 * sin3 + cos3 * sin3;
                                                                                                                                        float cos7 = cos3 * cos4 - sin3 * sin4;
                                                                                                                                        float sin7 = cos4 * sin3 + sin4 * cos3;
                                                                                                                                        // Same block addressing as radix8Pass: the even
                                                                                                                                        // block starting at start and the odd block starting
                                                                                                                                        // at mirror, each covered by n values of k or m and
                                                                                                                                        // the eight offsets.
                                                                                                                                        int blockSize = n * 8;
                                                                                                                                        int start = forwardIndex * blockSize;
                                                                                                                                        int mirror = reverseIndex * blockSize;
                                                                                                                                        int end = start + n;
                                                                                                                                        for (int k = start; k < end; k++) {
                                                                                                                                            int m = mirror + k - start;
                                                                                                                                            // For data left by radix8Pass, each u value adds or
                                                                                                                                            // subtracts two slots that hold parts of the same
                                                                                                                                            // sum; for example u0Re = xs[x0 + k] + ys[y6 + m]
                                                                                                                                            // gives twice the even-sum real part stored in both
                                                                                                                                            // slots.
                                                                                                                                            float u0Re = xs[x0 + k] + ys[y6 + m];
                                                                                                                                            float u0Im = ys[y7 + m] - xs[x1 + k];
                                                                                                                                            float u1Re = xs[x0 + k] - ys[y6 + m];
                                                                                                                                            float u1Im = ys[y7 + m] + xs[x1 + k];
                                                                                                                                            float u2Re = xs[x2 + k] + ys[y4 + m];
                                                                                                                                            float u2Im = ys[y5 + m] - xs[x3 + k];
                                                                                                                                            float u3Re = ys[y5 + m] + xs[x3 + k];
                                                                                                                                            float u3Im = ys[y4 + m] - xs[x2 + k];
                                                                                                                                            float u4Re = xs[x4 + k] + ys[y2 + m];
                                                                                                                                            float u4Im = ys[y3 + m] - xs[x5 + k];
                                                                                                                                            float u5Re = xs[x4 + k] - ys[y2 + m];
                                                                                                                                            float u5Im = ys[y3 + m] + xs[x5 + k];
                                                                                                                                            // v5 multiplies u5 by e^(-i pi/4) and v7 multiplies
                                                                                                                                            // u7 by e^(-i 3pi/4), the conjugates of the forward
                                                                                                                                            // rotA and rotB.
                                                                                                                                            float v5Re = invSqrt2 * (u5Re + u5Im);
                                                                                                                                            float v5Im = invSqrt2 * (u5Im - u5Re);
                                                                                                                                            float u6Re = xs[x6 + k] + ys[y0 + m];
                                                                                                                                            float u6Im = ys[y1 + m] - xs[x7 + k];
                                                                                                                                            float u7Re = xs[x6 + k] - ys[y0 + m];
                                                                                                                                            float u7Im = ys[y1 + m] + xs[x7 + k];
                                                                                                                                            float v7Re = -invSqrt2 * (u7Re - u7Im);
                                                                                                                                            float v7Im = -invSqrt2 * (u7Im + u7Re);
                                                                                                                                            // w and z recombine the halves; z2 and z3 carry a
                                                                                                                                            // multiplication by -i, for example z2Re = u4Im -
                                                                                                                                            // u6Im and z2Im = u6Re - u4Re.
                                                                                                                                            float w0Re = u0Re + u2Re;
                                                                                                                                            float w0Im = u0Im + u2Im;
                                                                                                                                            float w1Re = u1Re + u3Re;
                                                                                                                                            float w1Im = u1Im + u3Im;
                                                                                                                                            float w2Re = u0Re - u2Re;
                                                                                                                                            float w2Im = u0Im - u2Im;
                                                                                                                                            float w3Re = u1Re - u3Re;
                                                                                                                                            float w3Im = u1Im - u3Im;
                                                                                                                                            float z0Re = u4Re + u6Re;
                                                                                                                                            float z0Im = u4Im + u6Im;
                                                                                                                                            float z1Re = v5Re + v7Re;
                                                                                                                                            float z1Im = v5Im + v7Im;
                                                                                                                                            float z2Re = u4Im - u6Im;
                                                                                                                                            float z2Im = u6Re - u4Re;
                                                                                                                                            float z3Re = v5Im - v7Im;
                                                                                                                                            float z3Im = v7Re - v5Re;
                                                                                                                                            // Output 0 takes no twiddle; outputs 1 to 7 are
                                                                                                                                            // multiplied by the conjugated twiddle of their
                                                                                                                                            // index after the butterfly, the reverse of
                                                                                                                                            // radix8Pass, which twiddles before combining.
                                                                                                                                            xs[x0 + k] = w0Re + z0Re;
                                                                                                                                            ys[y0 + m] = w0Im + z0Im;
                                                                                                                                            // Complex product of (w1 + z1) with (cos1, sin1),
                                                                                                                                            // its real part stored in the even block and its
                                                                                                                                            // imaginary part in the odd block.
                                                                                                                                            xs[x1 + k] = cos1 * (w1Re + z1Re)
                                                                                                                                                    - sin1 * (w1Im + z1Im);
                                                                                                                                            ys[y1 + m] = cos1 * (w1Im + z1Im)
                                                                                                                                                    + sin1 * (w1Re + z1Re);
                                                                                                                                            xs[x2 + k] = cos2 * (w2Re + z2Re)
                                                                                                                                                    - sin2 * (w2Im + z2Im);
                                                                                                                                            ys[y2 + m] = cos2 * (w2Im + z2Im)
                                                                                                                                                    + sin2 * (w2Re + z2Re);
                                                                                                                                            xs[x3 + k] = cos3 * (w3Re + z3Re)
                                                                                                                                                    - sin3 * (w3Im + z3Im);
                                                                                                                                            ys[y3 + m] = cos3 * (w3Im + z3Im)
                                                                                                                                                    + sin3 * (w3Re + z3Re);
                                                                                                                                            // Outputs 4 to 7 use the differences w - z with the
                                                                                                                                            // twiddle powers 4 to 7, mirroring outputs 0 to 3
                                                                                                                                            // with the sums.
                                                                                                                                            xs[x4 + k] = cos4 * (w0Re - z0Re)
                                                                                                                                                    - sin4 * (w0Im - z0Im);
                                                                                                                                            ys[y4 + m] = cos4 * (w0Im - z0Im)
                                                                                                                                                    + sin4 * (w0Re - z0Re);
                                                                                                                                            xs[x5 + k] = cos5 * (w1Re - z1Re)
                                                                                                                                                    - sin5 * (w1Im - z1Im);
                                                                                                                                            ys[y5 + m] = cos5 * (w1Im - z1Im)
                                                                                                                                                    + sin5 * (w1Re - z1Re);
                                                                                                                                            xs[x6 + k] = cos6 * (w2Re - z2Re)
                                                                                                                                                    - sin6 * (w2Im - z2Im);
                                                                                                                                            ys[y6 + m] = cos6 * (w2Im - z2Im)
                                                                                                                                                    + sin6 * (w2Re - z2Re);
                                                                                                                                            xs[x7 + k] = cos7 * (w3Re - z3Re)
                                                                                                                                                    - sin7 * (w3Im - z3Im);
                                                                                                                                            ys[y7 + m] = cos7 * (w3Im - z3Im)
                                                                                                                                                    + sin7 * (w3Re - z3Re);
                                                                                                                                        }
                                                                                                                                        // Advances through block pairs in the same order as
                                                                                                                                        // radix8Pass: (2, 3), (4, 7), (6, 5), then
                                                                                                                                        // forwardIndex 8 with reverseIndex 15.
                                                                                                                                        forwardIndex += 2;
                                                                                                                                        reverseIndex -= 2;
                                                                                                                                        if (reverseIndex <= reverseLimit) {
                                                                                                                                            reverseIndex = 2 * forwardIndex - 1;
                                                                                                                                            reverseLimit = forwardIndex;
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
