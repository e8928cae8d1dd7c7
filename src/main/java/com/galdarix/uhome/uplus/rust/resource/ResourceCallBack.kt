package com.galdarix.uhome.uplus.rust.resource
