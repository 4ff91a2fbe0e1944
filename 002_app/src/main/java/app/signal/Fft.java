/*
 * Computes the power spectrum of n = 2^m real samples with an in-place fast Fourier transform on a
 * double copy of the input. realPowerSpectrum first sets the static constants, then runs one
 * radix-4 or radix-2 pass when m is not a multiple of 3, then m/3 radix-8 passes. It then calls
 * reorderRealInput followed by bitReversePermute, and finally squares the packed results into
 * spectrum. radix8Pass reads the static constants, so it depends on realPowerSpectrum having set
 * them earlier in the same call.
 */
package app.signal;

public class Fft {
	/**
	 * These fields are recomputed at the start of every realPowerSpectrum call and read by
	 * radix8Pass; as static fields they are shared by every caller of this class.
	 */
	static double pi;
	static double invSqrt2;
	static double twiceInvSqrt2;
	static double cosPiOver8;
	static double sinPiOver8;
	static double twoPi;
	
	// Power spectrum of n real samples; n must be a power of 2, spectrum receives n/2+1 values.
	// Returns without output for any other n.
	static public void realPowerSpectrum( int n, float x[], float spectrum[] ) {
		int m, mo3, i, l, r;
		
		// Every pass works in place on this copy, so x is only read and must hold at least n
		// values; a negative n fails here with NegativeArraySizeException, before the power-of-two
		// check.
		double[] work = new double[n];
		for( int k = 0; k != n; ++k ) {
			work[k] = x[k];
		}
		double theta;

		// radix8Pass reads pi, invSqrt2, cosPiOver8 and sinPiOver8, so these must be set before
		// any pass runs.
		pi = 4.0*Math.atan(1.0);
		theta = 0.39269908169872414; // pi/8
		invSqrt2 = 1.0 / Math.sqrt(2.0);
		twiceInvSqrt2 = 2.0 * invSqrt2;
		cosPiOver8 = Math.cos(theta);
		sinPiOver8 = Math.sin(theta);
		twoPi = 2.0 * pi;

		// Find m with 2^m == n
		for (m=1,i=1; m<=31;m++) {
			// After this doubling i equals 2^m, so n = 2 stops at m = 1. n = 1 never matches
			// because i starts at 2, and the 31st doubling overflows i, so a non-power of two
			// leaves the loop with i != n.
			i += i;
			if( i == n ) {
				break;
			}
		}
		
		// mo3 is the number of radix-8 passes, and the remainder m - 3*mo3 (0, 1 or 2) picks the
		// leading pass; n = 32 gives m = 5, mo3 = 1 and remainder 2.
		mo3 = m/3;
		// Returns before spectrum is written, so the caller's array keeps its previous contents.
		if( i != n ) {
			return;
		}

		// Leading radix 4 or radix 2 pass when m is not a multiple of 3
		if( m > 3*mo3+1 ) {
			// Remainder 2 gets one radix-4 pass over four blocks of n/4; for n = 32 the blocks
			// start at 0, 8, 16 and 24. r records the factor already applied.
			r = 4;
			int half = n/r;
			butterfly4(half,work,0,half,2*half,3*half);
		} else if( m == 3*mo3+1 ) {
			// Remainder 1 gets one radix-2 pass pairing the two halves; for n = 16, indices 0..7
			// pair with 8..15.
			r = 2;
			int half = n/r;
			butterfly2(half,work,0,half);
		} else {
			// m is a multiple of 3, for example n = 8, 64 or 512, so the radix-8 passes alone
			// cover every factor.
			r = 1;
		}

		// Perform the FFT  
		if( mo3 > 0 ) {
			// Each pass multiplies r by 8 and shrinks the block length r8 = n/r by 8, so r ends
			// equal to n and the last pass uses blocks of length 1; for n = 512, r8 runs 64, 8, 1.
			for( l = 1; l <= mo3; ++l ) {
				r *= 8;
				int r8 = n/r;			
				// The same work array and the same eight block starts are given as both the first
				// and the second array, so both parameter sets address the same data.
				radix8Pass(
					r8, r, work, 0, r8, 2*r8, 3*r8, 4*r8, 5*r8, 6*r8, 7*r8,
					work,0,r8,2*r8,3*r8,4*r8,5*r8,6*r8,7*r8
				);
			}
		}

		// The two permutations run only after every butterfly pass: first the odd entries, then
		// the two-value pairs. The read-out below takes the layout they leave.
		reorderRealInput(m,work);
		bitReversePermute(m,work);

		// Convert to a real power spectrum.
		spectrum[0] = (float) (work[0]*work[0]);
		// Bin k, for 0 < k < n/2, is the sum of squares of work[2k] and work[2k+1], while work[0]
		// and work[1] each give one squared value for the two ends. For x = {1, 2, 3, 4} the
		// passes leave work = {10, -2, -2, -2}, so spectrum = {100, 8, 4}; for n = 2 this loop
		// body never runs.
		for( int i2 = 2; i2 != n; i2 += 2 ) {
			spectrum[i2>>1] = (float) (work[i2]*work[i2] + work[i2+1]*work[i2+1]);
		}
		spectrum[n>>1] = (float) (work[1]*work[1]);
	}

	
	// Sum/difference radix 2 pass over two blocks of n values starting at a0 and b0.
	// Bit reverse permutation is done later.
	private static void butterfly2( int n, double aa[], int a0, int b0 ) {		
		int dk00 = n;
		for( int dk = 0; dk < dk00; ++dk ) {
			// temp holds the sum so the difference can still read the original aa[a0+dk] before it
			// is overwritten; inputs 1 and 3 become 4 and -2.
			double temp = aa[a0+dk] + aa[b0+dk];
			aa[b0+dk] = aa[a0+dk] - aa[b0+dk];
			aa[a0+dk] = temp;
		}
	}

	// Sum/difference radix 4 pass over four blocks of n values starting at a0..a3.
	// Remains in row reverse order.
	private static void butterfly4(
		int n, double aa[], 
		int a0, int a1, int a2, int a3
	) {
		double  t0, t1;
		int dk00 = n;
		for( int dk = 0; dk < dk00; ++dk ) {			
			// Per index, the inputs a, b, c, d become a+b+c+d, (a+c)-(b+d), a-c and b-d, with the
			// two differences left unrotated. a0 and a1 are written last because the differences
			// still read them; 1, 2, 3, 4 gives 10, -2, -2, -2.
			t0 = aa[a0+dk] + aa[a2+dk]; t1 = aa[a1+dk] + aa[a3+dk];
			aa[a2+dk] = aa[a0+dk] - aa[a2+dk]; aa[a3+dk] = aa[a1+dk] - aa[a3+dk];
			aa[a0+dk] = (t0+t1); aa[a1+dk] = (t0-t1);
		}
	}
	
	
	// Radix 8 butterfly pass
	private static void radix8Pass(
		int n, int inputOffset, double resultBuffer[],
		int ar0, int r1, int r2, int r3, int r4, int r5, int r6, int r7,
		double[] filter,
		int  b0, int b1, int b2, int b3, int b4, int b5, int b6, int b7
	) {
		// n is the block length and inputOffset is the factor r reached so far, so the array holds
		// inputOffset/8 groups of eight blocks, with group g starting at g*8*n. Group 0 gets plain
		// butterflies, group 1 gets fixed pi/8 rotations, and the remaining groups are handled two
		// at a time with computed twiddle factors.
		double theta;

		// Limits of the nested index loops
		int[] work = new int[31];
		// Limits halve from inputOffset/8 down to 2 and then stay at 2: inputOffset 64 gives 8, 4
		// and then 2 for the rest. With inputOffset 8, the first entry 1 is raised to 2, so every
		// limit is 2.
		for( int j = 0; j < 31; ++j ) {
			work[j] = inputOffset / 8;
			if( j != 0 ) {
				if( work[j-1] < 2 ) {
					work[j-1] = 2; work[j] = 2;
				} else if( work[j-1] == 2 ) {
					work[j] = 2;
				} else {
					work[j] = work[j-1] / 2;
				}
			}
		}
		
		// A group pair whose t2 is k is rotated by multiples of k*pi/inputOffset.
		theta = pi / inputOffset;

		// Block positions used by the twiddled butterflies
		int k0 = 3;
		// k2 is the group read as real parts and k0 the group read as imaginary parts; the updates
		// below give the pairs (2,3), (4,7), (6,5), (8,15), (10,13) and so on.
		int k1 = 2;
		int k2 = 2;
		// Only levels whose limit exceeds 2 iterate. Together the loops yield l31 as the even
		// numbers 2 to inputOffset/8 in bit-reversed order, or just 2 when inputOffset is 8; for
		// inputOffset 64 that is 2, 6, 4, 8.
		for( int l1 = 2; l1 <= work[30]; l1 += 2 ) {
			for( int l2 = l1; l2 <= work[29]; l2 += work[30] ) {
				for( int l3 = l2; l3 <= work[28]; l3 += work[29] ) {
					for( int l4 = l3; l4 <= work[27]; l4 += work[28] ) {
						for( int l5 = l4; l5 <= work[26]; l5 += work[27] ) {
							for( int l6 = l5; l6 <= work[25]; l6 += work[26] ) {
								for( int l7 = l6; l7 <= work[24]; l7 += work[25] ) {
									for( int l8 = l7; l8 <= work[23]; l8 += work[24] ) {
										for( int l9 = l8; l9 <= work[22]; l9 += work[23] ) {
											for( int l10 = l9; l10 <= work[21]; l10 += work[22] ) {
												for( int l11 = l10; l11 <= work[20]; l11 += work[21] ) {
													for( int l12 = l11; l12 <= work[19]; l12 += work[20] ) {
														for( int l13 = l12; l13 <= work[18]; l13 += work[19] ) {
															for( int l14 = l13; l14 <= work[17]; l14 += work[18] ) {
																for( int l15 = l14; l15 <= work[16]; l15 += work[17] ) {
																	for( int l16 = l15; l16 <= work[15]; l16 += work[16] ) {
																		for( int l17 = l16; l17 <= work[14]; l17 += work[15] ) {
																			for( int l18 = l17; l18 <= work[13]; l18 += work[14] ) {
																				for( int l19 = l18; l19 <= work[12]; l19 += work[13] ) {
																					for( int l20 = l19; l20 <= work[11]; l20 += work[12] ) {
																						for( int l21 = l20; l21 <= work[10]; l21 += work[11] ) {
																							for( int l22 = l21; l22 <= work[9]; l22 += work[10] ) {
																								for( int l23 = l22; l23 <= work[8]; l23 += work[9] ) {
																									for( int l24 = l23; l24 <= work[7]; l24 += work[8] ) {
																										for( int l25 = l24; l25 <= work[6]; l25 += work[7] ) {
																											for( int l26 = l25; l26 <= work[5]; l26 += work[6] ) {
																												for( int l27 = l26; l27 <= work[4]; l27 += work[5] ) {
																													for( int l28 = l27; l28 <= work[3]; l28 += work[4] ) {
																														for( int l29 = l28; l29 <= work[2]; l29 += work[3] ) {
																															for( int l30 = l29; l30 <= work[1]; l30 += work[2] ) {
																																for( int l31 = l30; l31 <= work[0]; l31 += work[1] ) {
																																	// t2 is zero only for the first l31 value, which
																																	// handles groups 0 and 1; for inputOffset 64 the
																																	// later t2 values are 4, 2 and 6.
																																	double t2 = l31 - 2;
																																	if( t2 <= 0.0 ) {
																																		// First pass butterflies, no twiddle factors
																																		for( int dk = 0; dk < n; ++dk ) {
																																			// In group 0, each dk forms sums and differences of
																																			// blocks (0,4), (1,5), (2,6) and (3,7), and combines
																																			// the odd differences with invSqrt2 factors.
																																			double s04 = resultBuffer[ar0+dk] + resultBuffer[r4+dk];
																																			double s15 = resultBuffer[r1+dk] + resultBuffer[r5+dk];
																																			double s26 = resultBuffer[r2+dk] + resultBuffer[r6+dk];
																																			double s37 = resultBuffer[r3+dk] + resultBuffer[r7+dk];
																																			double d04 = resultBuffer[ar0+dk] - resultBuffer[r4+dk];
																																			double d15 = resultBuffer[r1+dk] - resultBuffer[r5+dk];
																																			double d26 = resultBuffer[r2+dk] - resultBuffer[r6+dk];
																																			double d37 = resultBuffer[r3+dk] - resultBuffer[r7+dk];
																																			resultBuffer[r2+dk] = s04 - s26;
																																			resultBuffer[r3+dk] = s15 - s37;
																																			double s0426 = s04 + s26;
																																			double s1537 = s15 + s37;
																																			resultBuffer[ar0+dk] = s0426 + s1537;
																																			resultBuffer[r1+dk] = s0426 - s1537;
																																			double rotm = invSqrt2 * (d15 - d37);
																																			double rotp = invSqrt2 * (d15 + d37);
																																			resultBuffer[r4+dk] = d04 + rotm;
																																			resultBuffer[r7+dk] = d26 + rotp;
																																			resultBuffer[r6+dk] = d04 - rotm;
																																			resultBuffer[r5+dk] = rotp - d26;
																																		}
																																		// Group 1 exists only when inputOffset is at least
																																		// 16. It starts at 8*n and uses the fixed cosPiOver8
																																		// and sinPiOver8 values instead of computed
																																		// twiddles.
																																		if( inputOffset > 8 ) {
																																			// Butterflies with the fixed pi/8 rotations
																																			int start = n * 8;
																																			int end = start + n;
																																			for( int dk = start; dk < end; ++dk ) {
																																				double p2 = invSqrt2 * (filter[b2+dk] - filter[b6+dk]);
																																				double q2 = invSqrt2 * (filter[b2+dk] + filter[b6+dk]);
																																				double e0 = filter[b0+dk] + p2;
																																				double e4 = filter[b4+dk] + q2;
																																				double f0 = filter[b0+dk] - p2;
																																				double f4 = filter[b4+dk] - q2;
																																				double p3 = invSqrt2 * (filter[b3+dk] - filter[b7+dk]);
																																				double q3 = invSqrt2 * (filter[b3+dk] + filter[b7+dk]);
																																				double e1 = filter[b1+dk] + p3;
																																				double e5 = filter[b5+dk] + q3;
																																				double f1 = filter[b1+dk] - p3;
																																				double f5 = filter[b5+dk] - q3;
																																				double g1 = e1 * cosPiOver8 - e5 * sinPiOver8;
																																				double g5 = e5 * cosPiOver8 + e1 * sinPiOver8;
																																				filter[b0+dk] = e0 + g1;
																																				filter[b6+dk] = e0 - g1;
																																				filter[b7+dk] = e4 + g5;
																																				filter[b1+dk] = g5 - e4;
																																				double h1 = -f1 * sinPiOver8 - f5 * cosPiOver8;
																																				double h5 = f1 * cosPiOver8 - f5 * sinPiOver8;
																																				filter[b2+dk] = f0 + h1;
																																				filter[b4+dk] = f0 - h1;
																																				filter[b5+dk] = f4 + h5;
																																				filter[b3+dk] = h5 - f4;
																																			}
																																		}
																																	} else {
																																		// Compute the twiddle factors
																																		double angle = t2 * theta;
																																		// Only one cos/sin pair is computed per group pair;
																																		// the other powers come from complex products of
																																		// earlier ones, e.g. w2 = w1*w1, w5 = w2*w3 and w7 =
																																		// w3*w4.
																																		double wr1 = Math.cos(angle);
																																		double wi1 = Math.sin(angle);
																																		double wr2 = wr1 * wr1 - wi1 * wi1;
																																		double wi2 = wr1 * wi1 + wr1 * wi1;
																																		double wr3 = wr1 * wr2 - wi1 * wi2;
																																		double wi3 = wr2 * wi1 + wi2 * wr1;
																																		double wr4 = wr2 * wr2 - wi2 * wi2;
																																		double wi4 = wr2 * wi2 + wr2 * wi2;
																																		double wr5 = wr2 * wr3 - wi2 * wi3;
																																		double wi5 = wr3 * wi2 + wi3 * wr2;
																																		double wr6 = wr3 * wr3 - wi3 * wi3;
																																		double wi6 = wr3 * wi3 + wr3 * wi3;
																																		double wr7 = wr3 * wr4 - wi3 * wi4;
																																		double wi7 = wr4 * wi3 + wi4 * wr3;
																																		// start and mirror are the first indices of groups
																																		// k2 and k0, each group spanning stride = 8*n
																																		// values; mk walks group k0 in step with dk.
																																		int stride = n * 8;
																																		int start = k2 * stride;
																																		int mirror = k0 * stride;
																																		int end = start + n;
																																		for( int dk = start; dk < end; ++dk ) {
																																			int mk = mirror + dk - start;
																																			// The value at dk in group k2 and the value at the
																																			// same position in group k0 are taken as real and
																																			// imaginary parts, and multiplied by the matching
																																			// twiddle power as a complex product.
																																			double xr1 = resultBuffer[r1+dk] * wr1 - filter[b1+mk] * wi1;
																																			double xi1 = resultBuffer[r1+dk] * wi1 + filter[b1+mk] * wr1;
																																			double xr2 = resultBuffer[r2+dk] * wr2 - filter[b2+mk] * wi2;
																																			double xi2 = resultBuffer[r2+dk] * wi2 + filter[b2+mk] * wr2;
																																			double xr3 = resultBuffer[r3+dk] * wr3 - filter[b3+mk] * wi3;
																																			double xi3 = resultBuffer[r3+dk] * wi3 + filter[b3+mk] * wr3;
																																			double xr4 = resultBuffer[r4+dk] * wr4 - filter[b4+mk] * wi4;
																																			double xi4 = resultBuffer[r4+dk] * wi4 + filter[b4+mk] * wr4;
																																			double xr5 = resultBuffer[r5+dk] * wr5 - filter[b5+mk] * wi5;
																																			double xi5 = resultBuffer[r5+dk] * wi5 + filter[b5+mk] * wr5;
																																			double xr6 = resultBuffer[r6+dk] * wr6 - filter[b6+mk] * wi6;
																																			double xi6 = resultBuffer[r6+dk] * wi6 + filter[b6+mk] * wr6;
																																			double xr7 = resultBuffer[r7+dk] * wr7 - filter[b7+mk] * wi7;
																																			double xi7 = resultBuffer[r7+dk] * wi7 + filter[b7+mk] * wr7;
																																			double sr04 = resultBuffer[ar0+dk] + xr4;
																																			double si04 = filter[b0+mk] + xi4;
																																			double dr04 = resultBuffer[ar0+dk] - xr4;
																																			double di04 = filter[b0+mk] - xi4;
																																			double sr15 = xr1 + xr5;
																																			double si15 = xi1 + xi5;
																																			double dr15 = xr1 - xr5;
																																			double di15 = xi1 - xi5;
																																			double sr26 = xr2 + xr6;
																																			double si26 = xi2 + xi6;
																																			double dr26 = xr2 - xr6;
																																			double di26 = xi2 - xi6;
																																			double sr37 = xr3 + xr7;
																																			double si37 = xi3 + xi7;
																																			double dr37 = xr3 - xr7;
																																			double di37 = xi3 - xi7;
																																			double sr0426 = sr04 + sr26;
																																			double si0426 = si04 + si26;
																																			double dr0426 = sr04 - sr26;
																																			double di0426 = si04 - si26;
																																			double sr1537 = sr15 + sr37;
																																			double si1537 = si15 + si37;
																																			double dr1537 = sr15 - sr37;
																																			double di1537 = si15 - si37;
																																			double pr04 = dr04 - di26;
																																			double pi04 = di04 + dr26;
																																			double qr04 = dr04 + di26;
																																			double qi04 = di04 - dr26;
																																			double pr15 = dr15 - di37;
																																			double pi15 = di15 + dr37;
																																			double qr15 = dr15 + di37;
																																			double qi15 = di15 - dr37;
																																			// All sixteen inputs were read into locals above, so
																																			// writing the results back into the same slots of
																																			// both groups cannot disturb a later read.
																																			resultBuffer[ar0+dk] = sr0426 + sr1537;
																																			filter[b7+mk] = si0426 + si1537;
																																			filter[b6+mk] = sr0426 - sr1537;
																																			resultBuffer[r1+dk] = si1537 - si0426;
																																			resultBuffer[r2+dk] = dr0426 - di1537;
																																			filter[b5+mk] = di0426 + dr1537;
																																			filter[b4+mk] = dr0426 + di1537;
																																			resultBuffer[r3+dk] = dr1537 - di0426;
																																			double ur = invSqrt2 * (pr15 - pi15);
																																			double ui = invSqrt2 * (pr15 + pi15);
																																			resultBuffer[r4+dk] = pr04 + ur;
																																			filter[b3+mk] = pi04 + ui;
																																			filter[b2+mk] = pr04 - ur;
																																			resultBuffer[r5+dk] = ui - pi04;
																																			double vr = -invSqrt2 * (qr15 + qi15);
																																			double vi = invSqrt2 * (qr15 - qi15);
																																			resultBuffer[r6+dk] = qr04 + vr;
																																			filter[b1+mk] = qi04 + vi;
																																			filter[b0+mk] = qr04 - vr;
																																			resultBuffer[r7+dk] = vi - qi04;
																																		}
																																		// Advance to the next pair of blocks
																																		k2 += 2;
																																		// k2 and k0 go from (2,3) to (4,1); since k0 <= k1 =
																																		// 2, they restart at k0 = 7 with k1 = 4. Then (6,5)
																																		// follows, and (8,3) restarts at k0 = 15 with k1 =
																																		// 8. So k2 climbs through even groups while k0 falls
																																		// through odd ones in the same range.
																																		k0 -= 2;
																																		if( k0 <= k1 ) {
																																			k0 = 2*k2 - 1;
																																			k1 = k2;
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

	// Swap odd-indexed values into output order.
	private static void reorderRealInput( int n, double aa[] ) {
		int n2, i, j, k;
		double temp;
		
		// n here is the exponent m, so n2 = 2^m is the array length.
		for( i = 1, n2 = 1; i <= n; ++i ) {
			n2+= n2;
		}
		// Reverses the order of the odd indices within each range from 2^p to 2^(p+1). j counts
		// down and restarts when it falls to k, the previous range end, and a swap happens only
		// when j > i, so each pair is exchanged once. For n2 = 16 it swaps 5 with 7, 9 with 15 and
		// 11 with 13, leaving 1 and 3.
		j = 3; k = 1;
		for( i = 3; i < n2; i+=2 ) {
			if (j > i) {
				temp = aa[i]; aa[i] = aa[j]; aa[j] = temp;
			}
			j -= 2;
			if( j <= k ) {
				j = 2*i+1;
				k = i;
			}
		}
	}
	
	
// Do a bit reverse permute (from  read backwards to read sequentially)

	private static void bitReversePermute( int n, double aa[] ) {
		int v, i, m4;
		double temp;
		
		// n is the exponent m; the limits halve from 2^m down to 2, and the levels beyond them are
		// fixed at 2 so their loops run once.
		int[] limits = new int[31];
		
		m4 = 1;
		for( int m4i = 0; m4i < n; ++m4i ) {
			m4 += m4;
		}
		for( i = 0, v = m4; i < n; ++i, v /= 2 ) {
			limits[i] = v;
		}
		
		for( i = n; i < 31; ++i ) {
			limits[i] = 2;
		}
		/* Swap the data value pairs at swap and i */
		int swap = 1;
		// The loops yield k30 as the even numbers 2 to 2^m in bit-reversed order, while swap steps
		// through 1, 3, 5 and so on. Each (swap, i) names two-value pairs, exchanged only when
		// swap < i so each exchange happens once. For 2^m = 8, k30 runs 2, 6, 4, 8, so only the
		// values at 2,3 trade with those at 4,5.
		for( int j1 = 2; j1 <= limits[30]; j1 += 2 ) {
			for( int k1 = j1; k1 <= limits[29]; k1 += limits[30] ) {
				for( int k2 = k1; k2 <= limits[28]; k2 += limits[29] ) {
					for( int k3 = k2; k3 <= limits[27]; k3 += limits[28] ) {
						for( int k4 = k3; k4 <= limits[26]; k4 += limits[27] ) {
							for( int k5 = k4; k5 <= limits[25]; k5 += limits[26] ) {
								for( int k6 = k5; k6 <= limits[24]; k6 += limits[25] ) {
									for( int k7 = k6; k7 <= limits[23]; k7 += limits[24] ) {
										for( int k8 = k7; k8 <= limits[22]; k8 += limits[23] ) {
											for( int k9 = k8; k9 <= limits[21]; k9 += limits[22] ) {
												for( int k10 = k9; k10 <= limits[20]; k10 += limits[21] ) {
													for( int k11 = k10; k11 <= limits[19]; k11 += limits[20] ) {
														for( int k12 = k11; k12 <= limits[18]; k12 += limits[19] ) {
															for( int k13 = k12; k13 <= limits[17]; k13 += limits[18] ) {
																for( int k14 = k13; k14 <= limits[16]; k14 += limits[17] ) {
																	for( int k15 = k14; k15 <= limits[15]; k15 += limits[16] ) {
																		for( int k16 = k15; k16 <= limits[14]; k16 += limits[15] ) {
																			for( int k17 = k16; k17 <= limits[13]; k17 += limits[14] ) {
																				for( int k18 = k17; k18 <= limits[12]; k18 += limits[13] ) {
																					for( int k19 = k18; k19 <= limits[11]; k19 += limits[12] ) {
																						for( int k20 = k19; k20 <= limits[10]; k20 += limits[11] ) {
																							for( int k21 = k20; k21 <= limits[9]; k21 += limits[10] ) {
																								for( int k22 = k21; k22 <= limits[8]; k22 += limits[9] ) {
																									for( int k23 = k22; k23 <= limits[7]; k23 += limits[8] ) {
																										for( int k24 = k23; k24 <= limits[6]; k24 += limits[7] ) {
																											for( int k25 = k24; k25 <= limits[5]; k25 += limits[6] ) {
																												for( int k26 = k25; k26 <= limits[4]; k26 += limits[5] ) {
																													for( int k27 = k26; k27 <= limits[3]; k27 += limits[4] ) {
																														for( int k28 = k27; k28 <= limits[2]; k28 += limits[3] ) {
																															for( int k29 = k28; k29 <= limits[1]; k29 += limits[2] ) {
																																for( int k30 = k29; k30 <= limits[0]; k30 += limits[1] ) {
																																	i = k30 - 1;
																																	if( swap < i ) {
																																		temp = aa[swap-1];
																																		aa[swap-1] = aa[i-1];
																																		aa[i-1] = temp;
																																		temp = aa[swap];
																																		aa[swap] = aa[i];
																																		aa[i] = temp;
																																	}
																																	swap += 2;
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
