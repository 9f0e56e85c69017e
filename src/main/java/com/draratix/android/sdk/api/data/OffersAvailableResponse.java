package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.DraraTixLog;

import java.util.List;

/**
 * Parsed by Gson. Every JSON key comes from a FIELD_ constant below, so editing a constant changes
 * which key is read. Absent keys leave object fields null and int fields 0.
 */
public final class OffersAvailableResponse {

  @SerializedName(FIELD_OFFERS_TO_PRELOAD)
  private List<OfferToPreload> offersToPreload;

  @SerializedName(FIELD_OFFERS_AVAILABLE)
  private List<Offer> offers;

  @SerializedName(FIELD_UI_COMPONENTS)
  private UiComponents uiComponents;

  @SerializedName(FIELD_REQUIRED_INFORMATION)
  private List<Requirement> requiredInformations;

  @SerializedName(FIELD_ERROR_REPORTING_ENDPOINT)
  private String errorReportingEndpoint;

  @SerializedName(FIELD_ERROR_SEVERITY_LEVEL)
  private int errorSeverityLevel;

  /**
   * @return the first available offer, or null if there is none
   */
  public Offer getOffer() {
    // A null list and an empty list both give null. Offers after the first are reachable only
    // through getOffersAvailable.
    return offers != null && offers.size() > 0 ? offers.get(0) : null;
  }

  /**
   * @return the web loading screen of the ui components
   */
  public UiComponents.WebLoadingScreen getWebLoadingScreen() {
    // uiComponents must be non-null whenever this method or hasLoadingScreen runs.
    return getUiComponents().getWebLoadingScreen();
  }

  /**
   * @return whether this contains loading screen information
   */
  public boolean hasLoadingScreen() {
    return getWebLoadingScreen() != null;
  }

  /**
   * @return whether this is still pending on some information from the user
   */
  public boolean hasRequiredInformation() {
    // Returns false for both a missing list and an empty one.
    return requiredInformations != null && requiredInformations.size() > 0;
  }

  /**
   * Prints all present required information details on Verbose level
   */
  public void logRequiredInformation() {
    // Only a null list logs the placeholder; an empty list logs nothing at all.
    if (requiredInformations == null) {
      DraraTixLog.v("No requiredInformation");
    } else {
      for (int i = 0; i < requiredInformations.size(); i++) {
        Requirement requirement = requiredInformations.get(i);
        // Prints as "Requires <name> : Date", because the type shows its enum constant name.
        DraraTixLog.v("Requires " + requirement.getName() + " : " + requirement.getType());
      }
    }
  }

  /**
   * @return the errorReportingEndpoint
   */
  public String getErrorReportingEndpoint() {
    return errorReportingEndpoint;
  }

  /**
   * @param errorReportingEndpoint the errorReportingEndpoint to set
   */
  public void setErrorReportingEndpoint(String errorReportingEndpoint) {
    this.errorReportingEndpoint = errorReportingEndpoint;
  }

  /**
   * @return the errorSeverityLevel
   */
  public int getErrorSeverityLevel() {
    return errorSeverityLevel;
  }

  /**
   * @param errorSeverityLevel the errorSeverityLevel to set
   */
  public void setErrorSeverityLevel(int errorSeverityLevel) {
    this.errorSeverityLevel = errorSeverityLevel;
  }

  /**
   * @return the offers
   */
  public List<Offer> getOffersAvailable() {
    // Returns the stored list itself, so changes the caller makes are seen here too.
    return offers;
  }

  /**
   * @param offers the offers to set
   */
  public void setOffers(List<Offer> offers) {
    this.offers = offers;
  }

  /**
   * @return the offersToPreload
   */
  public List<OfferToPreload> getOffersToPreload() {
    return offersToPreload;
  }

  /**
   * @param offersToPreload the offersToPreload to set
   */
  public void setOffersToPreload(List<OfferToPreload> offersToPreload) {
    this.offersToPreload = offersToPreload;
  }

  /**
   * @return the requiredInformations
   */
  public List<Requirement> getRequiredInformation() {
    return requiredInformations;
  }

  /**
   * @param requiredInformations the requiredInformations to set
   */
  public void setRequiredInformations(List<Requirement> requiredInformations) {
    this.requiredInformations = requiredInformations;
  }

  /**
   * @return the uiComponents
   */
  public UiComponents getUiComponents() {
    return uiComponents;
  }

  /**
   * @param uiComponents the uiComponents to set
   */
  public void setUiComponents(UiComponents uiComponents) {
    this.uiComponents = uiComponents;
  }

  public static final String FIELD_OFFERS_AVAILABLE = "offers_available";
  public static final String FIELD_ERROR_REPORTING_ENDPOINT = "error_reporting_endpoint";
  public static final String FIELD_ERROR_SEVERITY_LEVEL = "error_severity_level";
  public static final String FIELD_OFFERS_TO_PRELOAD = "offers_to_preload";
  public static final String FIELD_REQUIRED_INFORMATION = "required_information";
  public static final String FIELD_UI_COMPONENTS = "ui_components";

  /**
   * Stays 0 when the response omits this key.
   */
  @SerializedName(FIELD_INVENTORY_CACHE_TIMEOUT)
  private int inventoryCacheTimeoutInSecs;
  
  public static final String FIELD_INVENTORY_CACHE_TIMEOUT = "inventory_cache_timeout_in_seconds";
  /**
   * @return the inventoryCacheTimeoutInSecs
   */
  public int getInventoryCacheTimeoutInSecs() {
    return inventoryCacheTimeoutInSecs;
  }
  /**
   * @param inventoryCacheTimeoutInSecs the inventoryCacheTimeoutInSecs to set
   */
  public void setInventoryCacheTimeoutInSecs(int inventoryCacheTimeoutInSecs) {
    this.inventoryCacheTimeoutInSecs = inventoryCacheTimeoutInSecs;
  }
}
