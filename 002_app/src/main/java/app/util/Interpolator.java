package app.util;

/**
 * Class which interpolates the input at the specified grid points.
 * Interpolation type 0 rounds to the nearest index, type 2 takes the
 * floor of the index, and any other type interpolates linearly.
 */
public class Interpolator {
    /** one-dimensional grid coordinate buffer */
    private double[] coords = new double[0];
    /** one-dimensional grid values */
    private int[] lowerIndices1 = new int[0];
    private float[] lowerWeights1 = new float[0];
    private int[] upperIndices1 = new int[0];
    private float[] upperWeights1 = new float[0];
    /** two-dimensional grid values */
    private int[] lowerIndices2 = new int[0];
    private float[] lowerWeights2 = new float[0];
    private int[] upperIndices2 = new int[0];
    private float[] upperWeights2 = new float[0];

    /**
     * Interpolate the source matrix, stored row by row with the given
     * stride, at the points of the two grids and put the result in the
     * destination matrix starting at the given row and column. Rows past
     * the end of the destination are reported and clamped to the last row.
     * <p>
     * @param source matrix of values to be interpolated.
     * @param stride row length of the source matrix.
     * @param xGrid xGrid coordinates.
     * @param yGrid yGrid coordinates.
     * @param type interpolation type.
     * @param dest destination matrix.
     * @param destX column start of the destination array.
     * @param destY row start of the destination array.
     */
    public void interpolate2D(float[] source, int stride,
                              Grid xGrid, Grid yGrid,
                              int type,
                              float[][] dest, int destX, int destY) {
        computeWeights1D(xGrid, type);
        computeWeights2D(yGrid, type);

        int xLen = xGrid.getSize();
        int yLen = yGrid.getSize();

        int yLimit = dest.length;
        int x, y;
        if(type == 0 || type == 2) {
            int row = destY;
            for(y = 0; y != yLen; ++y) {
                int lowerY = stride*lowerIndices2[y];
                if(row >= yLimit) {
                       System.err.println
                               ("Array index out of bounds in Interpolator.interpolate2D "+
                                       "(constant interpolation): "+row+" "+yLimit);
                    row = yLimit-1;
                }
                float[] destRow = dest[row];
                int destXStart = destX;
                for(x = 0; x != xLen; ++x) {
                    destRow[destXStart++] = source[lowerY + lowerIndices1[x]];
                }
                ++row;
            }
        } else {
            int row = destY;
            for(y = 0; y != yLen; ++y) {
                        int lowerY = stride*lowerIndices2[y];
                        int upperY = stride*upperIndices2[y];
                if(row >= yLimit) {
                    System.err.println
                            ("Array index out of bounds in Interpolator.interpolate2D "+
                             "(linear interpolation): "+row+" "+yLimit);
                    row = yLimit-1;
                }
                float[] destRow = dest[row];
                float lowerYWLower = lowerWeights2[y];
                float lowerYWUpper = upperWeights2[y];
                int destXStart = destX;
                for(x = 0; x != xLen; ++x) {
                    destRow[destXStart++] =
			(lowerWeights1[x] * source[lowerY + lowerIndices1[x]] +
			upperWeights1[x] * source[lowerY + upperIndices1[x]]) * lowerYWLower +
			(lowerWeights1[x] * source[upperY + lowerIndices1[x]] +
			 upperWeights1[x] * source[upperY + upperIndices1[x]]) * lowerYWUpper;
                }
                ++row;
            }
        }
    }

    /**
     * Interpolate the source array at the points of the grid and
     * put the result in the destination array starting at the given
     * index. The destination array must have at least enough elements
     * to fit the result.
     * <p>
     * @param source array of values to be interpolated.
     * @param xGrid xGrid coordinates.
     * @param type interpolation type.
     * @param dest destination array.
     * @param destStart location in the destination buffer to start writing.
     */
    public void interpolate1D(float[] source,
                              Grid xGrid,
                              int type,
                              float[] dest, int destStart) {
        computeWeights1D(xGrid, type);

        int xLen = xGrid.getSize();

        int x;
        if(type == 0 || type == 2) {
            for(x = 0; x != xLen; ++x) {
                dest[destStart++] = source[lowerIndices1[x]];
            }
        } else {
            for(x = 0; x != xLen; ++x) {
                dest[destStart++] =
			lowerWeights1[x] * source[lowerIndices1[x]] +
			upperWeights1[x] * source[upperIndices1[x]];
            }
        }
    }

    private void computeWeights1D(Grid xGrid, int type) {
        int xLen = xGrid.getSize();

        if(xLen > coords.length) coords = new double[xLen];

        xGrid.fillValues(coords);

        // Calculate all the indices and weights into the source array.
        if(type == 0) {
            if(xLen > lowerIndices1.length) lowerIndices1 = new int[xLen];
            roundIndices(xLen, coords, lowerIndices1);
        } else if(type == 2) {
            if(xLen > lowerIndices1.length) lowerIndices1 = new int[xLen];
            floorIndices(xLen, coords, lowerIndices1);
        } else {
            if(xLen > lowerIndices1.length) lowerIndices1 = new int[xLen];
            if(xLen > lowerWeights1.length) lowerWeights1 = new float[xLen];
            if(xLen > upperIndices1.length) upperIndices1 = new int[xLen];
            if(xLen > upperWeights1.length) upperWeights1 = new float[xLen];
            computeLinearWeights
                    (xLen, coords,
                     lowerIndices1, lowerWeights1,
                     upperIndices1, upperWeights1);
        }
    }

    private void computeWeights2D(Grid yGrid, int type) {
        int yLen = yGrid.getSize();

        if(yLen > coords.length) coords = new double[yLen];

        yGrid.fillValues(coords);

        // Calculate all the indices and weights into the source array.
        if(type == 0) {
            if(yLen > lowerIndices2.length) lowerIndices2 = new int[yLen];
            roundIndices(yLen, coords, lowerIndices2);
        } else if(type == 2) {
            if(yLen > lowerIndices2.length) lowerIndices2 = new int[yLen];
            floorIndices(yLen, coords, lowerIndices2);
        } else {
            if(yLen > lowerIndices2.length) lowerIndices2 = new int[yLen];
            if(yLen > lowerWeights2.length) lowerWeights2 = new float[yLen];
            if(yLen > upperIndices2.length) upperIndices2 = new int[yLen];
            if(yLen > upperWeights2.length) upperWeights2 = new float[yLen];
            computeLinearWeights
                    (yLen, coords,
                     lowerIndices2, lowerWeights2,
                     upperIndices2, upperWeights2);
        }
    }

    private static void roundIndices(int xLen, double[] coords, int[] dest) {
        for(int i = 0; i != xLen; ++i) {
            dest[i] = (int)Math.round(coords[i]);
        }
    }
    private static void floorIndices(int xLen, double[] coords, int[] dest) {
        for(int i = 0; i != xLen; ++i) {
            dest[i] = (int)Math.floor(coords[i]);
        }
    }
    private static void computeLinearWeights(int xLen, double[] coords,
                                         int[] lowerDest, float[] lowerWeightDest,
                                         int[] upperDest, float[] upperWeightDest) {
        for(int i = 0; i != xLen; ++i) {
            lowerDest[i] = (int)Math.floor(coords[i]);
            lowerWeightDest[i] =
                (float)(1.f-(coords[i]-lowerDest[i]));
            upperDest[i] = (int)Math.ceil(coords[i]);
            upperWeightDest[i] = 1.f-lowerWeightDest[i];
        }
    }
}
