/*
 * Converts between PlayItemBuilder and PlayItem in both directions, picking the PlayItem subclass
 * from the builder's play type. Null inputs give an empty list or null instead of an exception.
 */
package com.youku.player.manager.datasource;

import com.youku.player.entity.PlayItemBuilder;

import java.util.ArrayList;

public class PlayItemConverter
{
    public static ArrayList<PlayItem> toPlayItems(ArrayList<PlayItemBuilder> builders)
    {
        ArrayList<PlayItem> playItems = new ArrayList<PlayItem>();
        
        // A null list gives an empty result, never null.
        if(null == builders)  return playItems;
        
        for (PlayItemBuilder builder : builders)
        {
            PlayItem playItem = toPlayItem(builder);
            // Null builders and unknown play types come back as null and are skipped, so the
            // result can be shorter than the input.
            if (playItem != null)
            {
                playItems.add(playItem);
            }
        }
        
        return playItems;
    }
    
    public static ArrayList<PlayItemBuilder> toBuilders(ArrayList<PlayItem> playItems)
    {
        ArrayList<PlayItemBuilder> builders = new ArrayList<PlayItemBuilder>();
        if (null == playItems) return builders;
        
        for (PlayItem item : playItems) {
            builders.add(item.toBuilder());
        }
        
        return builders;
    }

    public static PlayItemBuilder toBuilder(PlayItem playItem)
    {
        if(null == playItem) return null;
        
        // Each subclass decides what toBuilder returns; LivePlayItem returns its own builder
        // instance.
        return playItem.toBuilder();
    }
    
    public static PlayItem toPlayItem(PlayItemBuilder builder)
    {
        if(null == builder) return null;
        
        // TYPE_YOUKU maps to YoukuPlayItem, TYPE_LIVE_URI to LivePlayItem and TYPE_URI to
        // UriPlayItem; any other value falls through to null.
        switch (builder.getPlayType())
        {
            case PlayItemBuilder.TYPE_YOUKU:
               return new YoukuPlayItem(builder);
               
            case PlayItemBuilder.TYPE_LIVE_URI:
                return new LivePlayItem(builder);
                
            case PlayItemBuilder.TYPE_URI:
                return new UriPlayItem(builder);
                
        }
        
        return null;
    }
}
