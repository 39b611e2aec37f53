package com.dramevik.mw.service;

public final class R {

  private R() {
  }

  public static final class raw {
    private raw() {
    }

    public static final int dramevik_pki_scwebconnector_ac = 0x7f100005;
  }

  public static final class string {
    private string() {
    }

    public static final int app_name = 0x7f110057;
  }

  public static final class xml {
    private xml() {
    }

    public static final int network_security_config = 0x7f140000;
  }

}
