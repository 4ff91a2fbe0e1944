/*
 * Draws the numeric labels and optional title for one plot axis, using an AxisRange for tick
 * positions and an ExponentCalculator for a shared power-of-base exponent. Each paint gives the
 * range the label size, reads its ticks, and derives the exponent from start plus count times
 * step. It scales every tick value by base to the minus exponent, picks how many fraction digits
 * to show and draws the labels. Ticks marked as endpoints come out of the shared tick list and are
 * drawn last in a separate colour. The unit text with its prefix is pushed to an attached origin
 * panel on setUnits, attachOriginPanel and every paint.
 */
package clo.brp.ui;

import audio.util.DemoSaveGuard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

public class AxisPanel
    extends JPanel
{
    static {
	// Runs once, when the class is first loaded, before any panel is built.
	DemoSaveGuard.initUi();
    }


/**
 * Supplies the ticks, start, count, step and base, and takes the pixel size on every paint.
 */
AxisRange range;

/**
 * Only the five-argument constructor copies this from the range; when true, labels read as
 * "base^n".
 */
boolean logScale = false;

int spacing = 0;
/**
 * Values 2 and 4 lay the axis out horizontally, with labels drawn at the top and bottom edge.
 * Value 0 draws at the right edge, and any other value draws at the left edge.
 */
int orientation = 0;
String units = "";
String label = "";

boolean showTitle = false;
/**
 * When false, paint still lays labels out as if outside, but draws them in the background colour
 * so they do not show.
 */
boolean labelsOutside = true;

ExponentCalculator exponentCalc;
/**
 * Recomputed on each paint, setUnits and attachOriginPanel; it selects the unit prefix and the
 * scaling multiplier.
 */
int exponent = 0;

Color color = Color.black;
/**
 * Opaque blue, used by createValueLabel for endpoint labels.
 */
Color labelColor = new Color(0f, 0f, 1f, 1f);

NumberFormat numberFormat = NumberFormat.getNumberInstance();
ScientificFormatter scientificFormat = new ScientificFormatter();
boolean scientific = false;
boolean antialias = true;

final int defaultDigits = 2;
/**
 * Set from exponentCalc.normalizeExponent on each paint; it feeds scientificFormat and the minimum
 * fraction digits of endpoint labels.
 */
int digits = defaultDigits;
int baseDigits = defaultDigits;

/**
 * Replaced from range.getTicks(); after a paint it no longer holds endpoint ticks, because paint
 * removes them.
 */
ArrayList ticks = new ArrayList();


/**
 * Defaults to orientation 0, a linear range and SiPrefixTable prefixes.
 */
public
AxisPanel() {
super();
    exponentCalc = new SiPrefixTable();
    range = new LinearAxisRange();

    configureFormat();
}


/**
 * The range must be non-null, since its isLogScale is read here.
 */
public
AxisPanel(
    int orientation,
    String units,
    String label,
    AxisRange range,
    ExponentCalculator exponentCalc
){
super();
    this.orientation = orientation;
    this.exponentCalc = exponentCalc;
    this.units = units;
    this.label = label;
    this.range = range;
    logScale = this.range.isLogScale();

    configureFormat();
}


/**
 * Fixes both fraction-digit bounds at 2; paint later changes only the minimum.
 */
private void
configureFormat() {
    numberFormat.setMaximumFractionDigits(defaultDigits);
    numberFormat.setMinimumFractionDigits(defaultDigits);
}

/**
 * Only the cross-axis dimension is given. A horizontal axis (2 or 4) asks for a height, a vertical
 * one for a width.
 */
public Dimension
getPreferredSize() {
    if(orientation == 2 || orientation == 4) {
        return new Dimension(0, computeSize());
    }
    else {
        return new Dimension(computeSize(), 0);
    }
}


public int
getOrientation() {
    return orientation;
}


public AxisRange
getRange() {
    return range;
}


/**
 * Recomputes ticks and exponent at once, so the origin panel shows the new prefixed units before
 * the next paint. Orientations 0 and 1 set the origin text; others set the end text.
 */
public void
setUnits(String units) {
    this.units = units;
    
    ticks = range.getTicks();
    
    // Example: start 10, count 5, step 2 gives min 10 and max 10 + 5*2
    // = 20.
    double min = range.getStart();
    double max = min + range.getCount() * range.getStep();

    exponent = exponentCalc.rangeExponent(min, max);
    
    if(originPanel != null) {
        if(orientation == 0 || orientation == 1) {
    	    originPanel.setOriginText(buildLabelText());
	}
	else {
    	    originPanel.setEndText(buildLabelText());
	}
    }
    invalidate();
}


public String
getUnits() {
    return units;
}


/**
 * Joins the prefix for the current exponent and the units. Scientific mode leaves out the prefix,
 * because formatValue then prints unscaled values.
 */
public String
buildLabelText() {
String s = "";

    if(scientific) {
        s = units;
    }
    else {
        s = exponentCalc.getPrefix(exponent) + units;
    }

    return s;
}


public void
setLabel(String label) {
    this.label = label;

    invalidate();
}


/**
 * Does not invalidate; the change shows on the next paint.
 */
public void
setScientific(boolean scientific) {
    this.scientific = scientific;
}


public void
setLabelsOutside(boolean labelsOutside) {
    this.labelsOutside = labelsOutside;

    invalidate();
}


public void
setColor(Color color) {
    this.color = color;
}


public Color
getColor() {
    return color;
}


/**
 * Stays null until attached; every use checks for null first.
 */
private AxisPanel$AxisOriginUnitsPanel originPanel = null;

/**
 * Does the same exponent work as setUnits but does not invalidate. A null argument detaches the
 * panel.
 */
public void
attachOriginPanel(AxisPanel$AxisOriginUnitsPanel originPanel) {
    this.originPanel = originPanel;
    
    ticks = range.getTicks();
    
    double min = range.getStart();
    double max = min + range.getCount() * range.getStep();

    exponent = exponentCalc.rangeExponent(min, max);
    
    if(this.originPanel != null) {
        if(orientation == 0 || orientation == 1) {
            this.originPanel.setOriginText(buildLabelText());
        }
        else {
            this.originPanel.setEndText(buildLabelText());
        }
    }
}


protected String
formatValue(double value) {

    if(scientific) {
        // Paint passes values already multiplied by 1/base^exponent. This restores
        // the unscaled value, e.g. base 10, 2.5 with exponent 3 formats 2500.
        return scientificFormat.format(value * Math.pow(range.getBase(), exponent));
    }
    else {
        // The minimum fraction digits here are whatever paint set last.
        return numberFormat.format(value);
    }
}


/**
 * Order matters: the pixel size must be set before ticks are read, and the exponent before
 * scaling. Title, tick labels and then endpoint labels are drawn in that order, and the overridden
 * fields are restored at the end.
 */
public void
paintComponent(Graphics g) {
    super.paintComponent(g);

    // Saved so the override below can be undone after drawing.
    boolean oldLabelsOutside = labelsOutside;
    Color oldColor = color;
    Color backgroundColor = getBackground();

    if(!labelsOutside) {
        labelsOutside = true;
        // Labels created after this take the background colour, so they are laid out but not seen.
        color = backgroundColor;
    }
    
    // Vertical axes pass label height, horizontal ones label width.
    if(orientation != 4 && orientation != 2) {
        range.setPixelSize(measureAxisHeight(g));
    }
    else {
        range.setPixelSize(measureAxisWidth(g));
    }

    int base = range.getBase();
    // Holds 1/ln(base), so ln(v) times it gives the log in that base; for example, base 10 and v
    // 1000 give 3.
    double log10 = 1/Math.log(base);


    int w = super.getWidth();
    int h = super.getHeight();
    // Length along the axis in pixels: the height for vertical axes, the width for 2 and 4.
    int axisSize = h;
    if(orientation == 4 || orientation == 2) {
        axisSize = w;
    }

    ticks = range.getTicks();

    double min = range.getStart();
    double max = min + range.getCount() * range.getStep();

    exponent = exponentCalc.rangeExponent(min, max);
    // Example: base 10 and exponent 3 give mult 0.001, so tick 2500 is labelled 2.5.
    double mult = 1/Math.pow(range.getBase(), exponent);

    int nextDigits = exponentCalc.normalizeExponent(exponent);
    if(digits != nextDigits) {
        digits = nextDigits;
        scientificFormat.setDigits(digits);
        // A change in digits can change the label width, so layout is redone.
        invalidate();
    }

    // Fraction digits are shown only if some major, non-endpoint scaled value is more than 1e-3
    // from an integer. For example, 2.5 has delta 0.5, so digits are used; 3.0004 rounds away.
    boolean decimals = false;
    for(Iterator i = ticks.iterator(); i.hasNext();) {
        Tick tick = (Tick)i.next();
        if(!tick.isMinor() && !tick.isEndpoint()) {
            double scaled = tick.getValue() * mult;
            double delta = Math.abs(Math.round(scaled) - scaled);
            if(delta > 1e-3) {
                decimals = true;
            }
        }
    }
    int fractionDigits;
    if(decimals) {
        fractionDigits = digits;
    }
    else {
        fractionDigits = 0;
    }

    Graphics2D g2 = (Graphics2D)g;
    if(antialias) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
    
    
    String nl = buildTitle();

    DrawArea da = TextMetrics.measure(nl, g2);
    double w0 = da.getHeight();
    double w1 = da.getWidth();
    double ascent = TextMetrics.getAscent(nl, g2);
    double xheight = TextMetrics.getDescent(nl, g2);
    
    // Thickness of the label strip; the title sits just beyond it.
    double b;
    switch(orientation)
    {
        // Title rotated -90 degrees so it reads upward. It is placed left of the right-edge
        // labels, with y offset by half its width to centre it.
        case 0:
            //draw label
            b = measureAxisWidth(g2);

            if(showTitle) {
                double x = 0;
                if(labelsOutside) {
                    x = w - b - xheight - 3;
                }
                else {
                    x = w - xheight - 3;
                }
                double y = h * 0.5 + w1 * 0.5;

                AffineTransform ot = g2.getTransform();
                AffineTransform nt = AffineTransform.getTranslateInstance(x, y);
                nt.concatenate(AffineTransform.getRotateInstance(-Math.PI/2.0));
                g2.transform(nt);

                System.out.println("Printing title "+nl +" with rotation");
                g2.drawString(nl, 0, 0);
                g2.setTransform(ot);
            }
            break;

        // Title rotated +90 degrees so it reads downward, placed right of the left-edge labels. It
        // starts half its width above the centre.
        case 1:
            //draw label
            b = measureAxisWidth(g2);

            if(showTitle) {
                double x = b + xheight + 3;
                if(labelsOutside) {
                    x = b + xheight + 3;
                }
                else {
                    x = w + xheight + 3;
                }
                double y = h * 0.5 - w1 * 0.5;

                AffineTransform ot = g2.getTransform();
                AffineTransform nt = AffineTransform.getTranslateInstance(x, y);
                nt.concatenate(AffineTransform.getRotateInstance(Math.PI/2.0));
                g2.transform(nt);
                g2.drawString(nl, 0, 0);
                System.out.println("Printing title "+nl +" with rotation");
                g2.setTransform(ot);                
            }
            break;

        // Labels sit at the top, so the title baseline goes below them at b + ascent + 3.
        case 2:
            //draw label
            b = measureAxisHeight(g2);

            if(showTitle) {
                if(labelsOutside) {
                    g2.drawString(nl,
                        (float)(w * 0.5 - w1 * 0.5),
                        (float)(b + ascent + 3));
                }
                else {
                    g2.drawString(nl,
                        (float)(w * 0.5 - w1 * 0.5),
                        (float)(ascent + 3));
                }
            }
            break;

        // Labels sit at the bottom, so the title goes above them.
        case 4:
            //draw label
            b =measureAxisHeight(g2);

            if(showTitle) {
                if(labelsOutside) {
                    g2.drawString(nl, (float)(w * 0.5 - w1 * 0.5),
                        (float)(h - b - xheight - 3));
                }
                else {
                    g2.drawString(nl, (float)(w * 0.5 - w1 * 0.5),
                        (float)(h - xheight - 3));
                }
            }
            break;
    }


    if(labelsOutside) {
        TickLabel t = createTickLabel();
        TickLabel tt = createTitleLabel();
        TickLabel rt = createValueLabel();
        
        // Endpoints are removed through the iterator to avoid concurrent modification; they are
        // drawn after the loop.
        ArrayList endpoints = new ArrayList();
        for(Iterator i = ticks.iterator(); i.hasNext();) {
            Tick tval = (Tick)i.next();
            if(tval.isEndpoint()) {
                endpoints.add(tval);
                i.remove();
            }
        }
        
        int count = 0;
        for(Iterator i = ticks.iterator(); i.hasNext();) {
            Tick tval = (Tick)i.next();
            if(!tval.isMinor()) {
                count++;
            }
        }

        boolean showAll = false;
        // With three or fewer major ticks, every label is made visible.
        if(count <= 3) {
            showAll = true;
        }
        
        double endpointWidth = 0;
        for(Iterator i = ticks.iterator(); i.hasNext();) {
            Tick tval = (Tick)i.next();
            
            TickLabel label = t;

            boolean overlap = false;
            // Visibility is set on the tick label t. Minor ticks switch to tt below, whose
            // visibility is not set here.
            if(showAll || tval.isEndpoint()) {
                label.setVisible(true);
            }
            else {
                label.setVisible(false);
            }

            if(!tval.isMinor()) {

                numberFormat.setMinimumFractionDigits(fractionDigits);

                label = t;
                String str = "";
                if(logScale) {
                    int i_log = (int)(Math.round(Math.log(tval.getValue())*log10));
                    str = ""+base + "^" + i_log;
                }
                else {
                    double mtval = tval.getValue()*mult;
                    // -0.0 == 0 is true, so this turns negative zero into +0.0 and avoids printing
                    // "-0".
                    if(mtval == -0) mtval = 0;
                    str = formatValue(mtval);
                }

                label.setText(str);
                
                // The label's extent along the axis, used for clamping and overlap.
                double anchorSize = 0;
                if(orientation == 4 || orientation == 2) {
                    anchorSize = label.measure(g2).getWidth();
                }
                else {
                    anchorSize = label.measure(g2).getHeight();
                }
                
                Iterator iEndpoints = endpoints.iterator();
                
                // Clamps the centre so the label stays inside the axis. For example, axisSize 200,
                // anchor 30 and fraction 0.95 give lp 190; since 190 + 15 ≥ 200, lp becomes 184.
                double lp = tval.getFraction() * axisSize;
                if(lp + 0.5*anchorSize >= axisSize) {
                      lp = axisSize - 0.5*anchorSize - 1.0;
                } 
                else if(lp - 0.5*anchorSize < 0.0) {
                      lp = 0.5*anchorSize;
                }
                
                // A tick overlaps an endpoint when their centres are closer than half their summed
                // sizes plus 3 px. For example, sizes 30 and 40 need at least 38 px apart.
                while(!overlap && iEndpoints.hasNext() == true) {
                    Tick endpoint = (Tick)iEndpoints.next();
                    
                    if(logScale) {
                        // On log scale, endpoints show the raw value, not base^n.
                        str = formatValue(endpoint.getValue());
                    }
                    else {
                        str = formatValue(endpoint.getValue()*mult);
                    }

                    rt.setText(str);
                    rt.measure(g2);
                    double endSize = 0;
                    if(orientation == 4 || orientation == 2) {
                        endSize = rt.measure(g2).getWidth();
                    }
                    else {
                        endSize = rt.measure(g2).getHeight();
                    }
                    
                    double rp = endpoint.getFraction() * axisSize;

                    if(rp + 0.5*endSize >= axisSize) {
                          rp = axisSize - 0.5*endSize - 1.0;
                    } 
                    else if(rp - 0.5*endSize < 0.0) {
                          rp = 0.5*endSize;
                    }
                    
                    double pad = 3.0;
                    if(Math.abs(rp-lp) < 0.5*(endSize + anchorSize) + pad) {
                        overlap = true;
                    }
                }
            }
            else {
                label = tt;
            }

            // Computed again here because minor ticks skipped the block above, and label may now
            // be tt.
            String str = "";
            if(logScale) {
                int i_log = (int)(Math.round(Math.log(tval.getValue())*log10));
                str = ""+base + "^" + i_log;
            }
            else {
                double mtval = tval.getValue()*mult;
                if(mtval == -0) mtval = 0;
                str = formatValue(mtval);
            }

            label.setText(str);
            
            // Overlapping labels are drawn unbounded. The bound flag is then restored, because t
            // is reused for later ticks.
            if(!overlap) {
                drawTick(label, tval, g2);
                double w2 = label.measure(g2).getWidth();
                if(w2 > endpointWidth) endpointWidth = w2;
            }
            else {
                boolean bounded = label.isBounded();
                label.setBounded(false);
                drawTick(label, tval, g2);
                label.setBounded(bounded);
            }
        }

        // Endpoint labels use the digits from normalizeExponent as their minimum fraction digits.
        numberFormat.setMinimumFractionDigits(digits);
        
        // Drawn last and always visible, so endpoint labels stay on top of tick labels.
        for(Iterator i = endpoints.iterator(); i.hasNext();) {
            Tick tval = (Tick)i.next();
            
            String str = "";
            if(logScale) {
                str = formatValue(tval.getValue());
            }
            else {
                str = formatValue(tval.getValue()*mult);
            }

            rt.setText(str);
            rt.setVisible(true);
            drawTick(rt, tval, g2);
        }
        
    }
    else {
        range.setPixelSize(0);
    }


    if(antialias) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    
    // Pushes the prefix for the exponent computed during this paint.
    if(originPanel != null) {
        if(orientation == 0 || orientation == 1) {
            originPanel.setOriginText(buildLabelText());
        }
        else {
            originPanel.setEndText(buildLabelText());
        }
    }


    // Restore overridden state
    if(!oldLabelsOutside) {
        labelsOutside = false;
        color = oldColor;
    }
}


/**
 * Sizes the strip from sample strings: "-999." plus two 9s for tick labels, and "9999.99" for
 * value labels. The wider of the two wins.
 */
private double
measureAxisWidth(Graphics g) {
    String nl = "-999.";
    for(int i = 0; i < defaultDigits; i++) {
        nl += "9";
    }

    TickLabel t = createTickLabel();
    TickLabel rt = createValueLabel();

    t.setText(nl);
    double b = t.measure(g).getWidth();
    
    rt.setText("9999.99");
    double r = rt.measure(g).getWidth();

    return Math.max(b, r);
}


/**
 * Same approach as measureAxisWidth, but compares the heights of "9.999" and "9999.99".
 */
private double
measureAxisHeight(Graphics g) {
    TickLabel t = createTickLabel();
    TickLabel rt = createValueLabel();

    t.setText("9.999");
    double b = t.measure(g).getHeight();

    rt.setText("9999.99");
    double r = rt.measure(g).getHeight();
    
    return Math.max(b, r);
}


/**
 * Example: label "Time" and units "s" give "Time (<prefix>s)" on a linear axis with labels
 * outside; otherwise the units appear without a prefix.
 */
private String
buildTitle() {
String s = "";

    if(labelsOutside && !logScale) {
        s = label + " (" + buildLabelText() + ")";
    }
    else if(labelsOutside && logScale) {
        s = label + " (" + getUnits() + ")";
    }
    else {
        s = label + " (" + getUnits() + ")";
    }

    return s;
}


/**
 * Justification follows orientation (0→2, 1→3, 4→1, otherwise 0), with padding 5. It uses the
 * current color field, which is the background colour while labels are hidden.
 */
private TickLabel
createTickLabel() {
    int just = 0;

    if(orientation == 0) {
        just = 2;
    }
    else if(orientation == 1) {
        just = 3;
    }
    else if(orientation == 4) {
        just = 1;
    }
    
    TickLabel t = new TickLabel(just, "", color, 5.0);
    t.setBounded(true);
    
    return t;
}


/**
 * Unbounded, with padding 2; paint uses it for minor ticks.
 */
private TickLabel
createTitleLabel() {
    TickLabel t = createTickLabel();
    t.setPadding(2.0);
    t.setBounded(false);
    
    return t;
}


/**
 * Used for endpoints, drawn in labelColor.
 */
private TickLabel
createValueLabel() {
    TickLabel t = createTickLabel();
    t.setColor(labelColor);
    t.setPadding(5.0);
    t.setBounded(true);
    
    return t;
}


/**
 * Anchors the label at the tick's coordinate along the axis and at the panel edge across it: top
 * for 2, bottom for 4, right for 0 and left otherwise. It returns the result of TickLabel.draw.
 */
private boolean
drawTick(
    TickLabel t,
    Tick tickValue,
    Graphics g)
{
    DrawArea da = new DrawArea(getWidth(), getHeight());

    double dw = da.getWidth() - 1;
    double dh = da.getHeight() - 1;
    boolean retval = false;

    if(tickValue.getFraction() > 1.0) {
    }

    if(orientation == 2) {
        retval = t.draw(g, tickValue.getCoordinate(), 0.0, da);
    }
    else if(orientation == 4) {
        retval = t.draw(g, tickValue.getCoordinate(), dh, da);
    }
    else if(orientation == 0) {
        retval = t.draw(g, dw, tickValue.getCoordinate(), da);
    }
    else {
        retval = t.draw(g, 0.0, tickValue.getCoordinate(), da);
    }

    return retval;
}


private int
computeSize() {
    Graphics g = getGraphics();
    if(g == null) {
        // Before the panel is displayable getGraphics returns null, so a 1×1 image with the
        // panel's font is used for measuring.
        g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setFont(getFont());
    }

    double b = 0;
    if(orientation == 2 || orientation == 4) {
        b = measureAxisHeight(g);
    }
    else if(orientation == 0 || orientation == 1) {
        b = measureAxisWidth(g);
    }

    Graphics2D g2 = (Graphics2D)g;
    
    String nl = buildTitle();

    DrawArea da = TextMetrics.measure(nl, g2);
    double w0 = da.getHeight();
    double w1 = da.getWidth();

    if(showTitle) {
        // Adds the title height plus the 3 px gap used when drawing.
        b += w0 + 3;
    }
    
    g.dispose();
    
    return (int)b;
}
}
