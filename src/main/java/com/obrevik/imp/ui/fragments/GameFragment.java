package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModelForGame;
import com.obrevik.imp.datamodels.game.GameModel;
import com.obrevik.imp.datamodels.game.GameParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;

/**
 * 
 * Rate events, actors and venues.
 * 
 * Display two cards (actors, venues or events), you have to choose your favorite
 * 
 */
public class GameFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {

	/**
	 * Taken in the constructor, so ApiManager must be ready whenever this fragment is created,
	 * including when the system recreates it.
	 */
	private IObreVikApi api;
	private RelativeLayout llFirstCard, llSecondCard;
	private GameModel gameModel;
	private TextView tvFirstCardName, tvSecondCardName;
	private ImageView ivFirstCardImage, ivSecondCardImage;
	/**
	 * The favorite kind that addFavorite sends. It comes from the ItemType of the most recently
	 * loaded pair.
	 */
	private String type;
	private TextView tvInstruction;
	private Button btnPass;
	
	/**
	 * ItemType values the game request returns. Each one maps to the matching lower-case value
	 * below, which is what addFavorite sends.
	 */
	private static final String GET_VENUE_TYPE = "Venue_Id";
	private static final String GET_ACTOR_TYPE = "Actor_Id";
	private static final String GET_PROGRAM_TYPE =  "NetProgram_Id";
	private static final String VENUE_TYPE =  "venue";
	private static final String ACTOR_TYPE =  "actor";
	private static final String PROGRAM_TYPE =  "program";
	
	public GameFragment() {
		api = ApiManager.getObreVikApi();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		IMPApplication.changeLanguage( UIManager.getLanguage());
		View v = inflater.inflate(R.layout.fragment_game, container, false);
		initView(v);
		//load 2 cards
		getFavoriteGame();
		//set click listeners
		llSecondCard.setOnClickListener(this);
		llFirstCard.setOnClickListener(this);
		btnPass.setOnClickListener(this);
		return v;
	}
	
	public void initView(View v){
		//rating card for actors, venues and programs
		llFirstCard = (RelativeLayout) v.findViewById(R.id.ll_first_card);
		llSecondCard = (RelativeLayout) v.findViewById(R.id.ll_second_card);
		//name for cards
		tvFirstCardName = (TextView) v.findViewById(R.id.tv_first_card_name);
		tvSecondCardName = (TextView) v.findViewById(R.id.tv_second_card_name);
		//image for cards
		ivFirstCardImage = (ImageView) v.findViewById(R.id.iv_first_card_image);
		ivSecondCardImage = (ImageView) v.findViewById(R.id.iv_second_card_image);
		//buttons and textviews
		btnPass = (Button)v.findViewById(R.id.btn_pass);
		tvInstruction = (TextView)v.findViewById(R.id.tv_instruciton);
	}

	@Override
	public void onClick(View v) {
		// Card clicks use the ids in gameModel from the last successful load; before one, a card
		// does nothing.
		switch (v.getId()) {
		//press first card
		case R.id.ll_first_card:
			if (gameModel != null) addFavorite(gameModel.ItemInfo.ItemA.Id);
			break;
			
		//press second card	
		case R.id.ll_second_card:
			if (gameModel != null) addFavorite(gameModel.ItemInfo.ItemB.Id);
			break;
			 
		//press new card button 	
		case R.id.btn_pass:
			newCards();
			break;
		}
	}
	
	//load new 2 cards for game by set fade out animation
	public void newCards()
	{
		// Both cards carry this single Animation object, so starting it on the first card fades
		// both. Its end handler blanks the cards and requests the next pair.
		Animation fadeOut = new AlphaAnimation(1f, 0f);
	    fadeOut.setInterpolator(new DecelerateInterpolator());
	    // The cards fade out over 1000 ms, then fade back in over 4000 ms once the fade out ends.
	    int FADE_OUT_DURATION = 1000;
	    fadeOut.setDuration(FADE_OUT_DURATION);
	    fadeOut.setAnimationListener(this);

	    llFirstCard.setAnimation(fadeOut);
	    llSecondCard.setAnimation(fadeOut);
	    
	    llFirstCard.startAnimation(fadeOut);
	   
	}
	
	@Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation)
    {
    	//clean card before set fade in animation
    	tvFirstCardName.setText("");
    	tvSecondCardName.setText("");
    	ivFirstCardImage.setImageDrawable(null);
    	ivSecondCardImage.setImageDrawable(null);
    	
    	//set fade in animation
    	Animation fadeIn = new AlphaAnimation(0f, 1f);
    	fadeIn.setInterpolator(new DecelerateInterpolator());
    	int FADE_IN_DURATION = 4000;
    	fadeIn.setDuration(FADE_IN_DURATION);

    	// A new animation starts on its first draw once attached, so setAnimation alone runs the
    	// fade in. It plays while the next pair is being requested.
    	llFirstCard.setAnimation(fadeIn);
    	llSecondCard.setAnimation(fadeIn);
    	
    	//load new card
    	getFavoriteGame();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
    
    public void getFavoriteGame()
    {
    	//request a new pair of cards from the API
    	api.get_favorites_game(new GameParamModel(ApiManager.getToken()), new CallbackBase<GameModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true)
		{
			@Override
			public void onSuccess(GameModel game)
			{
				//set card name and card image
				gameModel = game;
				tvFirstCardName.setText(gameModel.ItemInfo.ItemA.Name);
				tvSecondCardName.setText(gameModel.ItemInfo.ItemB.Name);
				// Old images are cleared first so they don't stay visible while the new ones load.
				ivSecondCardImage.setImageDrawable(null);
				ivFirstCardImage.setImageDrawable(null);
				
				//if there is no image, set image to null
				if(gameModel.ItemInfo.ItemA.Image.equals("")){
					gameModel.ItemInfo.ItemA.Image=null;
				}
				if(gameModel.ItemInfo.ItemB.Image.equals("")){
					gameModel.ItemInfo.ItemB.Image=null;
				}
				
				//first card image
				PictureManager.getUIL().displayImage(gameModel.ItemInfo.ItemA.Image == null ? null : gameModel.ItemInfo.ItemA.Image + ApiManager.getScreenSizeWidth(), ivFirstCardImage, PictureManager.getDIO());
				
				//second card image
				PictureManager.getUIL().displayImage(gameModel.ItemInfo.ItemB.Image == null ? null : gameModel.ItemInfo.ItemB.Image + ApiManager.getScreenSizeWidth(), ivSecondCardImage, PictureManager.getDIO());
				
				//make sure get the right card type to send to add favorite in case user press card
				switch(gameModel.ItemType)
				{
					// An ItemType matching none of these cases leaves both type and the
					// instruction text from the previous pair.
					case GET_VENUE_TYPE:
						type = VENUE_TYPE;
						tvInstruction.setText(String.format(getResources().getString(R.string.game_insturction), getResources().getString(R.string.venue)));
						break;
					case GET_ACTOR_TYPE:
						type = ACTOR_TYPE;
						tvInstruction.setText(String.format(getResources().getString(R.string.game_insturction), getResources().getString(R.string.actor)));
						break;
					case GET_PROGRAM_TYPE:
						type = PROGRAM_TYPE;
						tvInstruction.setText(String.format(getResources().getString(R.string.game_insturction), getResources().getString(R.string.program)));
						break;
				}
			}
		});
    }
    
    /**
	 * Adds the chosen card as favorite, then loads new cards.
	 * 
	 * @param id
	 *            the id of the chosen item
	 */
    public void addFavorite(int id)
    {
    	// The id is passed both as text and as a number. On success the cards fade out, and the
    	// end of that fade requests the next pair, the same path the pass button takes.
    	api.add_favorite(new ModifyFavoriteParamModelForGame(ApiManager.getToken(), type, Integer.valueOf(id).toString(), 0, id), new CallbackBase<FavoriteContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_please_wait), false)
		{
			@Override
			public void onSuccess(FavoriteContainerModel favoriteContainerModel)
			{
				newCards();
			}
		});
    }
}
