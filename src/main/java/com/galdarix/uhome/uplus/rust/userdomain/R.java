package com.galdarix.uhome.uplus.rust.userdomain;

public final class R {
  private R() {}
}
