/*
 * A DeleteApdu preset with lastOrOnly and objectAndRelated true, so P1 is 0 and P2 is 128.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.type.Aid;

public class DeletePackageAndInstancesApdu extends DeleteApdu {
  public DeletePackageAndInstancesApdu(Aid target) {
    super(target, true);
  }
}
