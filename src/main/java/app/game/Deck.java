/*
 * Builds a 24-card deck, deals it at random into three hands of seven cards and three cards in
 * state 4, then sorts it for display. The count methods query card states over the array.
 * dealCards is what fills the array, so every slot is null until it runs. CardComparator rereads
 * the sorting flags from activity.preferences on every comparison.
 */
package app.game;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import ru.rh1.thousand.MainActivity;

public class Deck {
	/**
	 * Before any sort, slot a = (type-1)*6 + (num-9); for example, type 2 with num 12 goes to slot
	 * 9. After dealCards sorts the array, a slot no longer identifies a card.
	 */
	public Card[] cards = new Card[24];
	private final MainActivity activity;
	
	public Deck(MainActivity activity) {
		this.activity = activity;
	}
	
	private void initDeck() {
		int a = 0;
		for (int t=1;t<5;t++)
			for (int n=9;n<15;n++) {
				cards[a] = new Card();
				cards[a].num = n;
				cards[a].type = t;
				cards[a].state = 0;
				cards[a].owner = 0;
				cards[a].sprite = null;
				switch (n) {
					case 9: cards[a].value = 0; 	break;
					case 10: cards[a].value = 10; 	break;
					case 11: cards[a].value = 2; 	break;
					case 12: cards[a].value = 3; 	break;
					case 13: cards[a].value = 4; 	break;
					case 14: cards[a].value = 11; 	break;
				}
				a++;
			}
	}
	
	public int countInState(int state) {
		int count = 0;
		for (int a=0;a<24;a++)
			if (cards[a] != null) 
				if (cards[a].state==state) count++;
		return count;
	}
	
	public int countMatchingInGame(int state, int num) {
		int count = 0;
		// Reads the activity's cardDeck rather than this array, and expects every slot of it to be
		// filled.
		for (int a=0;a<activity.cardDeck.cards.length;a++) {
			Card card = activity.cardDeck.cards[a];
			if (card.num == num && card.state == state) count++;
		}
		return count;
	}
	
	public int countByTypeAndState(int state, int type) {
		int ret = 0;
		for (Card card : cards) {
			if (card != null) {
				if (card.state==state && card.type==type)
					ret++;
			}
		}
		return ret;
	}

	public int countDistinctTypes(int state) {
		// Indexed by type-1, so every type must be in 1..4.
		boolean[] counted = {false,false,false,false};
		int ret = 0;
		for (int a=0;a<24;a++)
			if (cards[a] != null) 
				if (cards[a].state==state && !counted[cards[a].type-1]) {
					ret++;
					counted[cards[a].type-1] = true;
				}
		return ret;
	}
	
	public void dealCards() {
		initDeck();
		Random rand = new Random(new Date().getTime());
		int state;
		int p = 0;
		for (state=1;state<4;state++) {
			p = 0;
			// Draws random slots until seven unassigned (state 0) cards are found for this hand.
			// The 21 hand cards plus the 3 below assign all 24 cards.
			while (p<7) {				
				int a = rand.nextInt(24);
				Card card = cards[a];
				if (card.state==0) {
					card.state=state;
					card.owner=state;
					p++;
				}				
			}
		}
		p = 0;
		state=4;
		while (p<3) {
			int a = rand.nextInt(24);
			Card card = cards[a];
			if (card.state==0) {
				card.state=state;
				card.owner=state;
				p++;
			}				
		}
		// Swaps the holder between each slot and a random slot, which keeps the 7/7/7/3 split.
		// Owner can take st1 because dealing left owner equal to state on every card.
		int s = cards.length-1;
		while (s>=0) {
			int p2 = rand.nextInt(cards.length);
			int st1,st2,o2;
			st1 = cards[s].state;
			st2 = cards[p2].state;
			o2 = cards[p2].owner;
			cards[s].state = st2;
			cards[s].owner = o2;
			cards[p2].state = st1;
			cards[p2].owner = st1;
			
			s--;
		}
    	// Arrays.asList is backed by the array, so this sorts cards in place.
    	Collections.sort(Arrays.asList(cards),cardComparator);
	}
	
	void reassignState(int stateId) {
		for (int a=0;a<24;a++) {
			Card card = cards[a];
			// Reads every slot, so the deck must already be dealt.
			if (card.owner == 4) {
				card.owner = stateId;
				card.state = stateId;
			}
		}
	}
	
    private class CardComparator implements Comparator {
    	
		/**
		 * With marriage sorting, suits order 4, 2, 1, 3 ascending. Unknown types rank 0 and sort
		 * first.
		 */
		private int marriageRank(int type) {
    		switch (type) {
    			case 3: return 4;
    			case 1: return 3;
    			case 2: return 2;
    			case 4: return 1;
    			default: return 0;
    		}
    	}
		
    	public int compareCards(Card arg0, Card arg1) {
			boolean reverse,
					enable_sort_by_marriage = activity.preferences.getFlag("sort_cards_by_marriage");
			int type1 = arg0.type,
				type2 = arg1.type;
			
			if (enable_sort_by_marriage) {
				type1 = marriageRank(type1);
				type2 = marriageRank(type2);
			}
			if (type1 > type2) {
				return 1;
			} else if (type2 > type1) {
				return -1;
			} else {
				// Within one suit, cards compare by value or by num, and reverse flips the sign.
				// By value, num 10 (value 10) follows num 13 (value 4); by num, it comes before.
				reverse = activity.preferences.getFlag("sort_cards_reverse");
				if (activity.preferences.getFlag("sort_cards_by_value")) {
					if (arg0.value > arg1.value) 
						return (!reverse) ? 1 : -1; 
					else if (arg1.value > arg0.value) 
						return (!reverse) ? -1 : 1;
				} else {
					if (arg0.num > arg1.num)
						return (!reverse) ? 1 : -1; 
						else if (arg0.num < arg1.num)
						return (!reverse) ? -1 : 1;
				}
			}
			return 0;
    	}
    	
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareCards((Card) arg0, (Card) arg1);
		}
		
    }
    private final CardComparator cardComparator = new CardComparator();  
}
