/*
 * Plain data holder for a profile, serialized with JAXB under the root element name Profile and
 * marked deprecated. Each setter assigns its field and returns the same instance, so calls can be
 * chained, e.g. new ProfileDTO().setId(a).setAppIds(b). No setter validates, trims or copies its
 * argument, and the getters return the stored values as they are.
 */
package com.zenlania.lkms.shared.dto.v1;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A profile represents the ability for a Service Provider to supply one or
 * several applications for activation.
 */
@Deprecated
@XmlRootElement(name = "Profile")
public class ProfileDTO {

  private String id;

  private String serviceProviderId;

  private String serviceProviderKeyId;

  private String appIds;

  private String features;

  // default value
  private int maxActivationNumber = 0;

  /**
   * A primitive field, so it reads 0 until set; this class does not fix its unit.
   */
  private long timeToLive;

  /**
   * The setter stores the Date reference it is given and the getter returns that same reference,
   * so a later change to the Date object through either reference shows up here.
   */
  private Date licenseExpirationTime;

  private String projectInfo;

  /**
   * Starts at 0. Nothing in this class compares it with maxActivationNumber or keeps it within any
   * limit.
   */
  private int activationCount;

  public String getId() {
    return id;
  }

  public ProfileDTO setId(String id) {
    this.id = id;
    return this;
  }

  public String getServiceProviderId() {
    return serviceProviderId;
  }

  public ProfileDTO setServiceProviderId(String serviceProviderId) {
    this.serviceProviderId = serviceProviderId;
    return this;
  }

  public String getServiceProviderKeyId() {
    return serviceProviderKeyId;
  }

  public ProfileDTO setServiceProviderKeyId(String serviceProviderKeyId) {
    this.serviceProviderKeyId = serviceProviderKeyId;
    return this;
  }

  public String getAppIds() {
    return appIds;
  }

  public ProfileDTO setAppIds(String appIds) {
    this.appIds = appIds;
    return this;
  }

  public String getFeatures() {
    return features;
  }

  public ProfileDTO setFeatures(String features) {
    this.features = features;
    return this;
  }

  public long getTimeToLive() {
    return timeToLive;
  }

  public ProfileDTO setTimeToLive(long timeToLive) {
    this.timeToLive = timeToLive;
    return this;
  }

  public Date getLicenseExpirationTime() {
    return licenseExpirationTime;
  }

  public ProfileDTO setLicenseExpirationTime(Date licenseExpirationTime) {
    this.licenseExpirationTime = licenseExpirationTime;
    return this;
  }

  public String getProjectInfo() {
    return projectInfo;
  }

  public ProfileDTO setProjectInfo(String projectInfo) {
    this.projectInfo = projectInfo;
    return this;
  }

  public int getActivationCount() {
    return activationCount;
  }

  public ProfileDTO setActivationCount(int activationCount) {
    this.activationCount = activationCount;
    return this;
  }

  public int getMaxActivationNumber() {
    return maxActivationNumber;
  }

  /**
   * Any int is accepted, including zero and negative values.
   */
  public ProfileDTO setMaxActivationNumber(int maxActivationNumber) {
    this.maxActivationNumber = maxActivationNumber;
    return this;
  }

}
