package com.galdarix.uhome.uplus.rust.logger;

public final class R {
  private R() {}
}
