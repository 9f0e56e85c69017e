/*
 * Immutable Gson model of one requirement entry read from JSON with capitalized keys (Name, Title,
 * Type, Values and so on). It pairs a Type with a list of Value label and value pairs, and
 * OffersAvailableResponse logs each entry by name and type.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Requirement {
  private static final String FIELD_FEATURE = "Feature";

  private static final String FIELD_NAME = "Name";
  private static final String FIELD_PACKAGE = "Package";
  private static final String FIELD_TITLE = "Title";
  private static final String FIELD_TYPE = "Type";
  private static final String FIELD_VALUES = "Values";
  private static final String FIELD_VERSION = "Version";

  /**
   * Gson matches the JSON Type string against these constant names exactly, so only "Date" or
   * "SingleSelectSet" parse; any other string leaves type null.
   */
  public enum Type {
    Date,SingleSelectSet
  }
  @SerializedName(FIELD_FEATURE)
  private final String feature;
  @SerializedName(FIELD_NAME)
  private final String name;
  @SerializedName(FIELD_PACKAGE)
  private final String thePackage;
  @SerializedName(FIELD_TITLE)
  private final String title;
  @SerializedName(FIELD_TYPE)
  private final Type type;
  /**
   * Read as a double, so a JSON version of 2 or 2.5 both parse; a missing key leaves 0.0.
   */
  @SerializedName(FIELD_VERSION)
  private final double version;
  @SerializedName(FIELD_VALUES)
  private final List<Value> values;
  /**
   * Stores the arguments as given, with no null checks and no copy of values, so the caller's list
   * stays shared.
   */
  public Requirement(final String name, final String title, final String thePackage,
                     final String feature, final Type type, final double version, final List<Value> values) {
    this.name = name;
    this.title = title;
    this.thePackage = thePackage;
    this.feature = feature;
    this.type = type;
    this.version = version;
    this.values = values;
  }

  public String getFeature() {
    return feature;
  }

  public String getName() {
    return name;
  }

  public String getPackage() {
    return thePackage;
  }

  public String getTitle() {
    return title;
  }

  /**
   * @return the type
   */
  public Type getType() {
    return type;
  }

  public List<Value> getValues() {
    return values;
  }

  public double getVersion() {
    return version;
  }


}
