/*
 * Binds Persona entries to cards that show a name and a picture loaded with Picasso. A progress
 * bar stays visible until the load ends. Each bind first clears the old image and shows the
 * spinner, then picks either the local user icon or the remote image. The Picasso callback hides
 * the spinner on both success and error.
 */
package com.quaratro.guiatvandroid.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.objects.Persona;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class PersonaAdapter extends RecyclerView.Adapter<PersonaAdapter.PersonViewHolder> {

    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        TextView personName;
        ImageView personaImage;
        ProgressBar personProgress;

        PersonViewHolder(View itemView) {
            super(itemView);
            personName = (TextView)itemView.findViewById(R.id.person_name);
            personaImage = (ImageView)itemView.findViewById(R.id.person_image);
            personProgress = (ProgressBar)itemView.findViewById(R.id.person_loader);
            Drawables.tintLoader(personProgress);
        }
    }

    List<Persona> persons = new ArrayList<>();
    Context mContext;

    /**
     * The list is kept by reference in place of the empty default, and it must be non-null because
     * getItemCount reads its size.
     */
    public PersonaAdapter(Context context, List<Persona> persons){
        this.persons = persons;
        mContext = context;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.persona_item, viewGroup, false);
        return new PersonViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, int i) {
        personViewHolder.personName.setText(persons.get(i).name);
        // Clearing the drawable and showing the spinner before loading stops a recycled card from
        // showing the previous person's picture.
        personViewHolder.personaImage.setImageDrawable(null);
        personViewHolder.personProgress.setVisibility(View.VISIBLE);
        RequestCreator picasso;
        // An empty image string means there is no picture, so the icon is centered rather than
        // cropped. image must be non-null because equals is called on it.
        if(persons.get(i).image.equals("")){
            personViewHolder.personaImage.setScaleType(ImageView.ScaleType.CENTER);
            picasso = Picasso.with(mContext).load(R.drawable.icon_user);
        }else{
            personViewHolder.personaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Remote pictures are cropped to fill the view, and the user icon replaces them if the
            // load fails.
            picasso = Picasso.with(mContext).load(persons.get(i).image).error(R.drawable.icon_user);
        }
        picasso.error(R.drawable.icon_user).into(personViewHolder.personaImage, new Callback() {
            @Override
            public void onSuccess() {
                personViewHolder.personProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // The fallback icon is switched to CENTER so it is not cropped like a photo.
                personViewHolder.personaImage.setScaleType(ImageView.ScaleType.CENTER);
                personViewHolder.personProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
