package app.signal;

/**
 * Keeps one filter for each channel and sample array element of the signal.
 * A filter is implemented by creating a class which implements
 * ChannelFilterFactory and overriding the createFilter() function.
 *
 */
public abstract class AudioBufferedFilter extends AbstractBlockProcessor
{
   protected ChannelFilterFactory[][] filters;

   public AudioBufferedFilter( String name,
                               String inputName,
                               String outputName,
                               String prefix,
                               int interpolation,
                               int decimation,
                               int[] specifiedAxes )
   {
       // Uses the calling thread's group when no group is given.
       this( name,
             inputName,
             outputName,
             prefix,
             interpolation,
             decimation,
             specifiedAxes,
             Thread.currentThread().getThreadGroup() );
   }

   public AudioBufferedFilter( String name,
                               String inputName,
                               String outputName,
                               String prefix,
                               int interpolation,
                               int decimation,
                               int[] specifiedAxes,
                               ThreadGroup fourierGroup )
   {
      super( name,
             inputName,
             outputName,
             prefix,
             interpolation,
             decimation,
             specifiedAxes,
             fourierGroup );
   }

   public void onStart()
   {
      super.onStart();

      // Filters are rebuilt on every start, after super.onStart, from m_s1, so per-filter
      // state begins fresh on each run.
      filters = createFilters( m_s1 );
   }

   protected FirFilter.FilterOutput processBlock( int channel, int sample, float[] bufferedData, int valid )
   {
       // channel and sample must lie inside the grid built at start, or
       // ArrayIndexOutOfBoundsException is thrown.
       return filters[channel][sample].process( bufferedData, valid );
   }

   private ChannelFilterFactory[][] createFilters( SignalDescriptor2 input )
   {
      int nChannels = input.getNumChannels();
      int xSize = input.getSampleArraySize();

      ChannelFilterFactory[][] filt = new ChannelFilterFactory[nChannels][xSize];

      for ( int i = 0; i != nChannels; ++i ) {
         for ( int j = 0; j != xSize; ++j ) {
            // Builds one filter per channel and array element. For example, 2 channels by 3
            // elements gives 6 createFilter calls.
            filt[i][j] = createFilter( i, j );
         }
      }
      return filt;
   }

   protected abstract ChannelFilterFactory createFilter( int channel, int sample );
}
