package com.galdarix.uhome.uplus.rust.smarthome;

public final class R {
  private R() {}
}
