package app.signal;

// Marker type for the package-visible constructor of AveragingProcessor.
class SpectrumFilter$1
{

}
