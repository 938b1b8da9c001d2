package com.obnenex.view.selectpicture;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * The pictures entry of the chat input bar's extension panel.
 */
public class PhotoCollectionsProvider extends InputProvider.ExtendProvider {

  public PhotoCollectionsProvider(RongContext context) {
    super(context);
  }
}
