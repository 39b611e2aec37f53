package com.dramevik.mw.icc.iso7816.type;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for a list of application templates.
 */
public class ApplicationTemplateList {

  public List<ApplicationTemplate> applications;

  /**
   * Creates an ArrayList only on first add, so getApplications returns null until something is
   * added or set; a list given to setApplications is appended to directly.
   */
  public void addApplication(ApplicationTemplate at) {
    if (this.applications == null) {
      applications = new ArrayList<ApplicationTemplate>();
    }
    this.applications.add(at);
  }

  public List<ApplicationTemplate> getApplications() {
    return applications;
  }

  public void setApplications(List<ApplicationTemplate> applications) {
    this.applications = applications;
  }

}
