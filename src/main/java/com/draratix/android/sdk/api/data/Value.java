/*
 * Immutable label and value string pair, read by Gson from the capitalized Label and Value keys;
 * Requirement holds a list of these.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

public final class Value {

  public static final String FIELD_VALUE = "Value";
  public static final String FIELD_LABEL = "Label";

  @SerializedName(FIELD_LABEL)
  private final String label;

  @SerializedName(FIELD_VALUE)
  private final String value;

  public Value(final String label, final String value) {
    this.label = label;
    this.value = value;
  }

  public String getLabel() {
    return label;
  }

  public String getValue() {
    return value;
  }
}
