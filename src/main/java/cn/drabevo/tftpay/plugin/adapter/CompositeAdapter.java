/*
 * Joins several adapters into one list in which each section is a header row followed by that
 * section's rows. addSection puts titles into the headers ArrayAdapter and adapters into an
 * insertion-ordered map, so the nth header matches the nth section. The positional methods walk
 * the sections in order, subtracting each section's size (its count plus one header) until the
 * position falls inside one.
 */
package cn.drabevo.tftpay.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import cn.drabevo.tftpay.plugin.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Composite adapter
 */
public class CompositeAdapter extends BaseAdapter {

    public final Map sections = new LinkedHashMap();
    public final ArrayAdapter headers;

    public CompositeAdapter( Context context ) {
        headers = new ArrayAdapter( context, R.layout.tft_list_header );
    }

    public void clear() {
        headers.clear();
        sections.clear();
    }

    /**
     * A repeated title adds a second header but replaces the existing map entry in place, so the
     * two collections then differ in length.
     */
    public void addSection( String title, Adapter adapter ) {
        headers.add( title );
        sections.put( title, adapter );
    }

    public int getCount() {
        int total = 0;

        for( Object eachSection : sections.values() ) {
            Adapter adapter = (Adapter) eachSection;
            // For example, sections of 2 and 3 rows give (2+1)+(3+1) = 7.
            total += adapter.getCount() + 1;
        }

        return total;
    }

    public Object getItem( int position ) {
        for( Object section : this.sections.keySet() ) {
            Adapter adapter = (Adapter) sections.get( section );
            int size = adapter.getCount() + 1;
            if( position == 0 )
                return section;
            // For position 4 with sections of 2 and 3 rows, the first section's size 3 is
            // subtracted, leaving 1, which is the second section's item 0.
            if( position < size )
                return adapter.getItem( position - 1 );

            position -= size;
        }
        return null;
    }

    public long getItemId( int position ) {
        return position;
    }

    // View type 0 is the section header
    @Override
    public int getItemViewType( int position ) {
        int type = 1;
        for( Iterator sectionIterator = sections.keySet().iterator(); sectionIterator.hasNext(); ) {
            Object section = sectionIterator.next();
            Adapter adapter = (Adapter) sections.get( section );
            int size = adapter.getCount() + 1;
            if( position == 0 )
                return 0;
            if( position < size )
                return type + adapter.getItemViewType( position - 1 );

            position -= size;
            // The header is type 0 and each section's types are shifted past all earlier ones;
            // with one type in the first section and two in the second, they map to 1, then to 2
            // and 3.
            type += adapter.getViewTypeCount();
        }

        return -1;
    }

    public View getView( int position, View convertView, ViewGroup parent ) {
        int section_index = 0;
        for( Iterator sectionIterator = sections.keySet().iterator(); sectionIterator.hasNext(); ) {
            Object section = sectionIterator.next();
            Adapter adapter = (Adapter) sections.get( section );
            int size = adapter.getCount() + 1;
            if( position == 0 )
                return headers.getView( section_index, convertView, parent );
            if( position < size )
                return adapter.getView( position - 1, convertView, parent );

            position -= size;
            section_index++;
        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;

        for( Iterator iterator = sections.values().iterator(); iterator.hasNext(); ) {
            Adapter adapter = (Adapter) iterator.next();
            total += adapter.getViewTypeCount();
        }

        return total;
    }

    @Override
    public boolean isEnabled( int position ) {
        // Headers cannot be clicked or selected; positions past the end give -1 and so count as
        // enabled.
        return getItemViewType( position ) != 0;
    }
}
