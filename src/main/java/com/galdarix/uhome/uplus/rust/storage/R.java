package com.galdarix.uhome.uplus.rust.storage;

public final class R {
  private R() {}
}
