package app.signal;

/**
 * In-place complex fast Fourier transform.
 */
public class FastFourierTransform {
	private FastFourierTransform() {
	}

	/**
	 * Replaces the n complex values held in re and im by their discrete Fourier transform,
	 * X[k] = sum of x[t] e^(-2 pi i k t / n). n must be a power of two.
	 */
	public static void transform(int n, float[] re, float[] im) {
		// Bit-reversal permutation.
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j ^= bit;
			if (i < j) {
				float t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		// Radix-2 butterflies over blocks of length 2, 4, ..., n.
		for (int len = 2; len <= n; len <<= 1) {
			double angle = -2 * Math.PI / len;
			for (int start = 0; start < n; start += len) {
				for (int k = 0; k != len / 2; k++) {
					double wr = Math.cos(angle * k);
					double wi = Math.sin(angle * k);
					int a = start + k;
					int b = a + len / 2;
					double xr = re[b] * wr - im[b] * wi;
					double xi = re[b] * wi + im[b] * wr;
					re[b] = (float) (re[a] - xr);
					im[b] = (float) (im[a] - xi);
					re[a] = (float) (re[a] + xr);
					im[a] = (float) (im[a] + xi);
				}
			}
		}
	}
}
