package com.galdarix.uhome.uplus.rust.resource;

public final class R {
  private R() {}
}
