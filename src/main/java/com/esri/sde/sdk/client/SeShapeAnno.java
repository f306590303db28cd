/*
 * Holds the text, drawing settings, optional leader and placement shapes, and symbol data of one
 * shape annotation, as plain properties. duplicate is the only method with logic. It copies the
 * scalar settings directly and builds independent copies of both shapes and of the symbol data. As
 * a result, changing a duplicate's shapes or symbol arrays leaves the original untouched. The text
 * reference is shared, which is harmless because strings cannot change.
 */
package com.esri.sde.sdk.client;

import com.esri.sde.sdk.sg.SgException;

/**
 * The annotation of a shape: its text, how the text is drawn, and the optional leader and
 * placement shapes.
 */
public class SeShapeAnno {

  private String text;
  private int level;
  private int symbol;
  private int justification;
  private double height;
  private double gapRatio;
  private double xOffset;
  private double yOffset;
  private SeShape leader;
  private SeShape placement;
  /**
   * Package-private. When no symbol data is set it is null, and duplicate then leaves the copy's
   * field null too.
   */
  private SeAnnoData symbolData;

  public SeShapeAnno() {
  }

  /**
   * Returns a copy of this annotation with its own copies of the leader, placement and symbol data.
   */
  public SeShapeAnno duplicate() throws SeException {
    SeShapeAnno copy = new SeShapeAnno();
    // Scalar settings and the text reference are copied as they are.
    copy.text = text;
    copy.level = level;
    copy.symbol = symbol;
    copy.justification = justification;
    copy.height = height;
    copy.gapRatio = gapRatio;
    copy.xOffset = xOffset;
    copy.yOffset = yOffset;
    copy.leader = copyShape(leader);
    copy.placement = copyShape(placement);
    // A fresh SeAnnoData receives each value, and both value arrays are cloned so the copy does
    // not share them with this annotation.
    if (symbolData != null) {
      copy.symbolData = new SeAnnoData();
      copy.symbolData.setFirstValue(symbolData.getFirstValue());
      copy.symbolData.setSecondValue(symbolData.getSecondValue());
      copy.symbolData.setFirstValues(symbolData.getFirstValues().clone());
      copy.symbolData.setSecondValues(symbolData.getSecondValues().clone());
      copy.symbolData.setFirstDouble(symbolData.getFirstDouble());
      copy.symbolData.setSecondDouble(symbolData.getSecondDouble());
    }
    return copy;
  }

  /**
   * Builds a new SeShape around a duplicate of the source's SgShape; a null source gives null.
   */
  private static SeShape copyShape(SeShape from) throws SeException {
    if (from == null) {
      return null;
    }
    SeShape copy = new SeShape();
    try {
      copy.setSgShape(from.getSgShape().duplicate());
    } catch (SgException sge) {
      // Passes the shape library's error code to SeShape.throwForErrorCode, which is declared to
      // throw SeException.
      SeShape.throwForErrorCode(sge.getCode());
    }
    return copy;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getSymbol() {
    return symbol;
  }

  public void setSymbol(int symbol) {
    this.symbol = symbol;
  }

  public int getJustification() {
    return justification;
  }

  public void setJustification(int justification) {
    this.justification = justification;
  }

  public double getHeight() {
    return height;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  public double getGapRatio() {
    return gapRatio;
  }

  public void setGapRatio(double gapRatio) {
    this.gapRatio = gapRatio;
  }

  public double getXOffset() {
    return xOffset;
  }

  public void setXOffset(double xOffset) {
    this.xOffset = xOffset;
  }

  public double getYOffset() {
    return yOffset;
  }

  public void setYOffset(double yOffset) {
    this.yOffset = yOffset;
  }

  /** The leader line, or null. */
  public SeShape getLeader() {
    return leader;
  }

  public void setLeader(SeShape leader) {
    this.leader = leader;
  }

  /** The shape the text is placed along, or null. */
  public SeShape getPlacement() {
    return placement;
  }

  public void setPlacement(SeShape placement) {
    this.placement = placement;
  }

  SeAnnoData getSymbolData() {
    return symbolData;
  }

  void setSymbolData(SeAnnoData symbolData) {
    this.symbolData = symbolData;
  }
}
