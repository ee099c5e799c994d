/*
 * Estimates how much a seat can score and chooses which card a computer seat plays in a three-seat
 * trick game, working entirely on the shared deck and game state reached through the activity.
 * simulateRound and evaluateTrumpHand first save every card's state and owner plus the trump,
 * final bid and giveaway fields. They then move cards in state 4 into the seat's hand, play out or
 * score the hand, and restore what they saved. The lead and follow choosers rely on isTopCard,
 * which reads the played-cards table that markPlayed fills and resetTables clears. Each simulation
 * clears that table at its start and at its end.
 */
package app.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.game.Card;

import ru.rh1.thousand.MainActivity;

/**
 * Keeps no game state of its own: every method reads or changes card states, owners, the trump and
 * the card tables through the activity, so calls affect the live game unless a method restores
 * what it changed.
 */
public class TrumpAi {
	/**
	 * Shared source of the deck, move rules, preferences and game state; each method reaches all
	 * data through it.
	 */
	private final MainActivity activity;
	
	public TrumpAi(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    
	/**
	 * Counts cards whose state equals num and whose type equals type; evaluateTrumpHand passes the
	 * state returned by mapTrumpMove here.
	 */
	private int countMatching(int type, int num) {
		int res = 0;
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].state==num && activity.cardDeck.cards[i].type==type) {
				res++;
			}
		}
		return res;
	}
	
	/**
	 * Cycles seats 1 to 2, 2 to 3 and 3 to 1; any other input falls through to 0, which no later
	 * state comparison treats as a seat.
	 */
	private int nextSeat(int num) {
		int res = 0;
		switch(num) {
		case 1:
			res = 2;
			break;
		case 2:
			res = 3;
			break;
		case 3:
			res = 1;
			break;
		}
		return res;
	}
	
	// returns {points including marriage bonuses, plain card points}
	private int[] scoreHand(int seat) {
		// Adds the value of every card not in state 0, across all seats: a seat that takes all
		// the tricks left takes every card still in play. Loops over a fixed 24 cards.
		int rt=0;
		for(int i=0; i<24; i++) {
			if(activity.cardDeck.cards[i].state!=0) {
				rt=rt+activity.cardDeck.cards[i].value;
			}
		}
		int total=rt;
		// Adds a bonus for each suit where the seat holds both rank 12 and rank 13: 40, 60, 80 and
		// 100 for suits mapSuitIndex(1) to mapSuitIndex(4). For example, holding both pairs of
		// mapSuitIndex(4) and mapSuitIndex(1) adds 140.
		if(
				activity.moveRules.hasCard(12, activity.moveRules.mapSuitIndex(3), seat) && 
				activity.moveRules.hasCard(13, activity.moveRules.mapSuitIndex(3), seat)
			) {total=total+80;}
		if(
				activity.moveRules.hasCard(12, activity.moveRules.mapSuitIndex(2), seat) && 
				activity.moveRules.hasCard(13, activity.moveRules.mapSuitIndex(2), seat)
				) {
			total=total+60;
		}
		if(
				activity.moveRules.hasCard(12, activity.moveRules.mapSuitIndex(4), seat) && 
				activity.moveRules.hasCard(13, activity.moveRules.mapSuitIndex(4), seat)
				) {
			total=total+100;
		}
		if(
				activity.moveRules.hasCard(12, activity.moveRules.mapSuitIndex(1), seat) && 
				activity.moveRules.hasCard(13, activity.moveRules.mapSuitIndex(1), seat)
			) {total=total+40;}
		// Adds 200 only when the seat holds rank 14 in raw types 1 to 4 and the
		// agr_trumps_ace_marriage flag is on; this check uses raw type numbers, not mapSuitIndex.
		if(
			activity.moveRules.hasCard(14, 1, seat) && 
			activity.moveRules.hasCard(14, 2, seat) &&
			activity.moveRules.hasCard(14, 3, seat) &&
			activity.moveRules.hasCard(14, 4, seat) && 
			activity.preferences.getFlag("agr_trumps_ace_marriage")
			) {
			total=total+200;
			}
		// Index 0 carries the bonuses and index 1 the plain card sum, so a caller can tell them
		// apart.
		return new int[] {total, rt};
	}
	
	/**
	 * Compares the argument with card state, not with type, so it counts current-trump cards held
	 * by the seat or state passed in; shouldPlayTrump and chooseLeadCard pass seat numbers.
	 */
	private int countTrumpsInSuit(int type) {
		int count=0;
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].state==type && activity.cardDeck.cards[i].type==activity.gameHandler.state.currentTrump) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Counts the true cells in one row of the played-cards table, giving 0 to 6; chooseLeadCard
	 * passes currentTrump-1 to count trumps already marked as played.
	 */
	private int countMarked(int ix) {
		int rt=0;
		for(int i=0; i<6; i++) {
			if(activity.gameHandler.state.medvedOutCards[ix][i]) {
				rt++;
			}
		}
		return rt;
	}
	
	/**
	 * Gives the marriage value of the card's suit through mapSuitIndex (100, 80, 60 or 40), or 0
	 * if the type matches none of the four; chooseCard and chooseLeadCard compare these values to
	 * pick the richest marriage.
	 */
	private int cardPoints(int card) {
		if(activity.cardDeck.cards[card].type==activity.moveRules.mapSuitIndex(4)) {return 100;}
		if(activity.cardDeck.cards[card].type==activity.moveRules.mapSuitIndex(3)) {return 80;}
		if(activity.cardDeck.cards[card].type==activity.moveRules.mapSuitIndex(2)) {return 60;}
		if(activity.cardDeck.cards[card].type==activity.moveRules.mapSuitIndex(1)) {return 40;}
		return 0;
	}
	
	/**
	 * Gives each candidate card a weight and returns the first key of moveRules.sortByValue's
	 * ordering, falling back to findLowestOfOwner only when that key is null.
	 */
	private Integer pickBestCard(int seat, ArrayList<Integer> arrayList) {
		ArrayList<Integer> eligibleCards;
		if(arrayList==null) {
			eligibleCards=new ArrayList<Integer>();
		}else {
			eligibleCards=arrayList;
		}
		
		// With no list given, the candidates are every card whose state equals the seat, taken in
		// deck index order.
		if(arrayList==null) {
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat) {
					eligibleCards.add(i);
				}
			}
		}
		// Collects, once each, the types of held candidates that have a partner according to
		// findPartnerIndex, so typeCount below has entries only for suits holding such a pair.
		ArrayList<Integer> deckTypes=new ArrayList<Integer>();
		for(int i=0; i<eligibleCards.size(); i++) {
			Integer partner=activity.moveRules.findPartnerIndex(eligibleCards.get(i));
			if(activity.cardDeck.cards[eligibleCards.get(i)].state==seat && partner!=null && !deckTypes.contains(activity.cardDeck.cards[eligibleCards.get(i)].type)) {
				deckTypes.add(activity.cardDeck.cards[eligibleCards.get(i)].type);
			}
		}
		Map<Integer, Integer> typeCount=new HashMap<Integer, Integer>();
		for(int i=0; i<deckTypes.size(); i++) {
			typeCount.put(deckTypes.get(i), activity.cardDeck.countByTypeAndState(seat,deckTypes.get(i)));
		}
		Map<Integer, Integer> weightedCards=new LinkedHashMap<Integer, Integer>();
		for(int i=0; i<eligibleCards.size(); i++) {
			// The base weight is the card's own value. In a suit listed in typeCount it is scaled
			// by 100 and then by the marriage value: a card of value 11 in suit mapSuitIndex(3)
			// weighs 11*100*80 = 88000.
			int totalWeight=activity.cardDeck.cards[eligibleCards.get(i)].value;
			int cardType=activity.cardDeck.cards[eligibleCards.get(i)].type;
			// suits with a marriage are weighted by the marriage's value
			if(	typeCount.get(cardType)!=null) {
				int baseWeight=totalWeight*100;
				if(cardType==activity.moveRules.mapSuitIndex(3)) {
					totalWeight=baseWeight*80;
				}
				if(cardType==activity.moveRules.mapSuitIndex(2)) {
					totalWeight=baseWeight*60;
				}
				if(cardType==activity.moveRules.mapSuitIndex(4)) {
					totalWeight=baseWeight*100;
				}
				if(cardType==activity.moveRules.mapSuitIndex(1)) {
					totalWeight=baseWeight*40;
				}
			}
			// Deck indices 5, 11, 17 and 23 get a flat 10000 extra, checked by index rather than
			// by rank.
			if(eligibleCards.get(i)==5 || eligibleCards.get(i)==11 || eligibleCards.get(i)==17 || eligibleCards.get(i)==23) {
				totalWeight=totalWeight+10000;
			}
			// Adds 1000 to every candidate whose suit has a rank-14 card among the candidates.
			// Adds another 5000 when the seat also holds more than 3 cards of that suit. Adds a
			// further 10000 when rank 10 is also present and the seat holds more than 4 cards of
			// the suit.
			if(activity.moveRules.findInList(eligibleCards, 14, cardType)!=null) {
				totalWeight=totalWeight+1000;
			}
			if(activity.moveRules.findInList(eligibleCards, 14, cardType)!=null && activity.cardDeck.countByTypeAndState(seat, cardType)>3) {
				totalWeight=totalWeight+5000;
			}
			if(activity.moveRules.findInList(eligibleCards, 14, cardType)!=null && activity.moveRules.findInList(eligibleCards, 10, cardType)!=null && activity.cardDeck.countByTypeAndState(seat, cardType)>4) {
				totalWeight=totalWeight+10000;
			}
			weightedCards.put(eligibleCards.get(i), totalWeight);
		}
		// LinkedHashMap keeps candidate order for equal weights going into sortByValue; which end
		// comes first is decided by sortByValue.
		Map<Integer, Integer> sortedMap = activity.moveRules.sortByValue(weightedCards);
		Integer selectedCard=sortedMap.keySet().iterator().next();
		if(selectedCard!=null) {
			return selectedCard;
		}else {
			return activity.moveRules.findLowestOfOwner(seat);
		}
	}
	
	/**
	 * Returns the deck index of the rank-12 card of the given type when the seat holds both rank
	 * 12 and rank 13 of it, otherwise null; types outside 1 to 4 also give null.
	 */
	private Integer findMarriage(int seat, int type) {
		switch(type) {
		case 1:
			if(activity.moveRules.hasCard(12, 1, seat) && activity.moveRules.hasCard(13, 1, seat)) {
				return activity.moveRules.findCardIndex(12, 1);
			}
			break;
		case 2:
			if(activity.moveRules.hasCard(12, 2, seat) && activity.moveRules.hasCard(13, 2, seat)) {
				return activity.moveRules.findCardIndex(12, 2);
			}
			break;
		case 3:
			if(activity.moveRules.hasCard(12, 3, seat) && activity.moveRules.hasCard(13, 3, seat)) {
				return activity.moveRules.findCardIndex(12, 3);
			}
			break;
		case 4:
			if(activity.moveRules.hasCard(12, 4, seat) && activity.moveRules.hasCard(13, 4, seat)) {
				return activity.moveRules.findCardIndex(12, 4);
			}
			break;
		}
		return null;
	}
	
	/**
	 * True only if every non-trump card the seat holds has a partner according to
	 * findPartnerIndex; a seat with no non-trump cards also gives true.
	 */
	private boolean hasSafeSuit(int seat) {
		boolean res=true;
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].state==seat && activity.cardDeck.cards[i].type!=activity.gameHandler.state.currentTrump) {
				Integer partner=activity.moveRules.findPartnerIndex(i);
				if(partner==null) {res=false;}
			}
		}
		return res;
	}
	
	/**
	 * True when every card the seat holds has the same type as the lowest-indexed card it holds.
	 */
	private boolean isSuitUnbeaten(int seat) {
		boolean res=true;
		int highCard=0;
		// Scans to the first deck index held by the seat; its type is the reference suit for the
		// check below.
		while(activity.cardDeck.cards[highCard].state!=seat && highCard<activity.cardDeck.cards.length) {
			highCard++;
		}
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].state==seat && activity.cardDeck.cards[i].type!=activity.cardDeck.cards[highCard].type) {
				res=false;
				break;
			}
		}
		return res;
	}
	
	/**
	 * True when every card the seat holds is of the current trump type; an empty hand also gives
	 * true.
	 */
	private boolean allTrumpsHeld(int seat) {
		boolean res=true;
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].state==seat && activity.cardDeck.cards[i].type!=activity.gameHandler.state.currentTrump) {
				res=false;
				break;
			}
		}
		return res;
	}
	
	/**
	 * First requires that both other seats hold at least one card of each suit in which the seat
	 * holds an unpartnered non-trump card. Any suit that fails returns false at once.
	 */
	private boolean hasFollowCards(int seat) {
		int seat1=nextSeat(seat);
		int seat2=nextSeat(seat1);
		boolean res=true;
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].state==seat && activity.cardDeck.cards[i].type!=activity.gameHandler.state.currentTrump && activity.moveRules.findPartnerIndex(i)==null) {
				boolean follow1=false;
				boolean follow2=false;
				
				for(int j=0; j<activity.cardDeck.cards.length; j++) {
					if(activity.cardDeck.cards[j].state==seat1 && activity.cardDeck.cards[j].type==activity.cardDeck.cards[i].type) {
						follow1=true;
					}
				}
				for(int j=0; j<activity.cardDeck.cards.length; j++) {
					if(activity.cardDeck.cards[j].state==seat2 && activity.cardDeck.cards[j].type==activity.cardDeck.cards[i].type) {
						follow2=true;
					}
				}
				if(!follow1 || !follow2) {return false;}
			}
		}
		// After the follow test passes, the result further depends on all held cards sharing the
		// type of the lowest-indexed one, the same test as isSuitUnbeaten.
		int firstCard=0;
		while(activity.cardDeck.cards[firstCard].state!=seat && firstCard<activity.cardDeck.cards.length) {
			firstCard++;
		}
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].state==seat && activity.cardDeck.cards[i].type!=activity.cardDeck.cards[firstCard].type) {
				res=false;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Decides whether evaluateHand should score the hand at all. Any held card that is beaten in
	 * value by a same-type card of either opponent ends the check with false before trump is
	 * considered.
	 */
	private boolean shouldPlayTrump(int seat) {
		int seat1=nextSeat(seat);
		int seat2=nextSeat(seat1);
		
		// an opponent holding a higher card of the same suit rules it out
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].state==seat) {
				for(int j=0; j<activity.cardDeck.cards.length; j++) {
					if(activity.cardDeck.cards[j].state==seat1 && activity.cardDeck.cards[j].type==activity.cardDeck.cards[i].type) {
						if(activity.cardDeck.cards[j].value>activity.cardDeck.cards[i].value) {
							return false;
						}
					}
				}
				for(int j=0; j<activity.cardDeck.cards.length; j++) {
					if(activity.cardDeck.cards[j].state==seat2 && activity.cardDeck.cards[j].type==activity.cardDeck.cards[i].type) {
						if(activity.cardDeck.cards[j].value>activity.cardDeck.cards[i].value) {
							return false;
						}
					}
				}
			}
		}
				
		// This branch applies only when a trump is set and at least one opponent holds a trump
		// card.
		if(activity.gameHandler.state.currentTrump!=0 && hasTrump(seat, 2)) {
			if(hasTrump(seat, 1)) {
				// When the seat itself holds trump, each flag can veto when hasSafeSuit fails:
				// agr_trumps_should_opp_trumps only if some opponent holds more trumps,
				// agr_trumps_no_opp_trumps on its own.
				if(
						activity.preferences.getFlag("agr_trumps_should_opp_trumps") && 
						(countTrumpsInSuit(seat1)>countTrumpsInSuit(seat) || 
						countTrumpsInSuit(seat2)>countTrumpsInSuit(seat)) && 
						!hasSafeSuit(seat)
				) {
					return false;
				}
				
				if(
						activity.preferences.getFlag("agr_trumps_no_opp_trumps") && 
						!hasSafeSuit(seat)
				) {
					return false;
				}
				// Past the flag vetoes, any one of three hand shapes is enough: all trumps, every
				// non-trump card partnered, or every unpartnered suit followable by both opponents
				// within a single-suit hand.
				return allTrumpsHeld(seat) || hasSafeSuit(seat) || hasFollowCards(seat);
			}else {
				// A seat without trump facing opponent trumps needs every non-trump card
				// partnered.
				return hasSafeSuit(seat);
			}
		}
		// With no trump set, or no opponent trumps, any of the three looser tests is enough.
		return hasSafeSuit(seat) || isSuitUnbeaten(seat) || noMarriageDuplicates(seat);
	}
	
	/**
	 * With opponents == 2 it checks the two other seats for current-trump cards; with opponents ==
	 * 1 it checks the seat itself. Any other count gives false.
	 */
	private boolean hasTrump(int seat, int opponents) {
		if(opponents==2) {
			int seat1=nextSeat(seat);
			int seat2=nextSeat(seat1);
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat1 && activity.cardDeck.cards[i].type==activity.gameHandler.state.currentTrump) {
					return true;
				}
			}
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat2 && activity.cardDeck.cards[i].type==activity.gameHandler.state.currentTrump) {
					return true;
				}
			}
		}else if(opponents==1) {
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat && activity.cardDeck.cards[i].type==activity.gameHandler.state.currentTrump) {
					return true;
				}
			}
		}else {
			return false;
		}
		return false;
	}
	
	/**
	 * True when no card of the same type with a higher value is still unmarked in the played-cards
	 * table, so it depends on markPlayed having recorded the cards played so far.
	 */
	private boolean isTopCard(int index) {
		ArrayList<Integer> sc=new ArrayList<Integer>();
		boolean tc=true;
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].type==activity.cardDeck.cards[index].type) {
				sc.add(i);
			}
		}
		for(int i=0; i<sc.size(); i++) {
			// The table is indexed by type-1 and num-9, so this relies on types 1 to 4 and ranks 9
			// to 14 to stay inside the 4x6 array.
			if(activity.cardDeck.cards[sc.get(i)].value>activity.cardDeck.cards[index].value && !activity.gameHandler.state.medvedOutCards[activity.cardDeck.cards[sc.get(i)].type-1][activity.cardDeck.cards[sc.get(i)].num-9]) {
				tc=false;
			}
		}
		return tc;
	}
	
	/**
	 * For each raw type 1 to 4 where the seat holds ranks 12 and 13, fails if either other seat
	 * holds more than one card of that type. A hand with no such pair gives true.
	 */
	private boolean noMarriageDuplicates(int seat) {
		int seat1=nextSeat(seat);
		int seat2=nextSeat(seat1);
		
		if(activity.moveRules.hasCard(12, 1, seat) && activity.moveRules.hasCard(13, 1, seat)) {
			int count=0;
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat1 && activity.cardDeck.cards[i].type==1) {
					count++;
				}
			}
			// One card of the suit in an opponent's hand is tolerated; two or more end the check.
			if(count>1) {return false;}
			count=0;
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat2 && activity.cardDeck.cards[i].type==1) {
					count++;
				}
			}
			if(count>1) {return false;}
		}
		
		if(activity.moveRules.hasCard(12, 2, seat) && activity.moveRules.hasCard(13, 2, seat)) {
			int count=0;
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat1 && activity.cardDeck.cards[i].type==2) {
					count++;
				}
			}
			if(count>1) {return false;}
			count=0;
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat2 && activity.cardDeck.cards[i].type==2) {
					count++;
				}
			}
			if(count>1) {return false;}
		}
		
		if(activity.moveRules.hasCard(12, 3, seat) && activity.moveRules.hasCard(13, 3, seat)) {
			int count=0;
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat1 && activity.cardDeck.cards[i].type==3) {
					count++;
				}
			}
			if(count>1) {return false;}
			count=0;
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat2 && activity.cardDeck.cards[i].type==3) {
					count++;
				}
			}
			if(count>1) {return false;}
		}
		
		if(activity.moveRules.hasCard(12, 4, seat) && activity.moveRules.hasCard(13, 4, seat)) {
			int count=0;
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat1 && activity.cardDeck.cards[i].type==4) {
					count++;
				}
			}
			if(count>1) {return false;}
			count=0;
			for(int i=0; i<activity.cardDeck.cards.length; i++) {
				if(activity.cardDeck.cards[i].state==seat2 && activity.cardDeck.cards[i].type==4) {
					count++;
				}
			}
			if(count>1) {return false;}
		}
		return true;
	}
	
	/**
	 * Compares the second argument with card state, not type, so it reports whether the seat or
	 * state passed in holds any card of rank num; evaluateTrumpHand passes the seat.
	 */
	private boolean hasRankInSuit(int num, int type) {
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].state==type && activity.cardDeck.cards[i].num==num) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scans the deck directly for a card with this rank, type and state; evaluateTrumpHand uses it
	 * in place of moveRules.hasCard.
	 */
	private boolean hasCard(int num, int type, int seat) {
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			if(activity.cardDeck.cards[i].state==seat && activity.cardDeck.cards[i].num==num && activity.cardDeck.cards[i].type==type) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes the card's owner into the known-cards cell for its type and rank, using the same
	 * type-1, num-9 indexing as the played-cards table.
	 */
	public void restoreCard(int cardIndex) {
		activity.gameHandler.state.medvedKnownCards[activity.cardDeck.cards[cardIndex].type-1][activity.cardDeck.cards[cardIndex].num-9]=activity.cardDeck.cards[cardIndex].owner;
	}
	
	/**
	 * Writes an arbitrary value into the same known-cards cell that restoreCard fills.
	 */
	public void setCellValue(int cardIndex, int value) {	
		activity.gameHandler.state.medvedKnownCards[activity.cardDeck.cards[cardIndex].type-1][activity.cardDeck.cards[cardIndex].num-9]=value;
	}
	
	/**
	 * Marks the card's cell in the played-cards table, which isTopCard consults; it must run
	 * before later top-card checks that should treat the card as gone.
	 */
	public void markPlayed(int cardIndex) {
		activity.gameHandler.state.medvedOutCards[activity.cardDeck.cards[cardIndex].type-1][activity.cardDeck.cards[cardIndex].num-9]=true;
	}

	/**
	 * Plays a whole round in place from this seat's view and returns the points it collects, then
	 * puts back the saved card states, owners, trump, bid and giveaway fields.
	 */
	public int simulateRound(int seat) {
		// Clears both card tables so earlier marks do not affect isTopCard during the simulation.
		resetTables();
		
		
		int result=0;
		
		// Starts at 24 and drops by 3 per trick, so the loop below runs 8 tricks.
		int cardsLeft=24;
		// Only state and owner of each card are saved and restored; other card fields are left as
		// the simulation leaves them.
		Card[] savedCardDeck=new Card[24];
		int savedTrumpType=activity.gameHandler.state.currentTrump;
		boolean needReassign=false;
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			savedCardDeck[i]=new Card();
			savedCardDeck[i].state=activity.cardDeck.cards[i].state;
			savedCardDeck[i].owner=activity.cardDeck.cards[i].owner;
			// Cards in state 4 are moved into this seat's hand for the simulation, and
			// needReassign records that estimateAfterTalon must run against the saved round values.
			if(activity.cardDeck.cards[i].state==4) {
				needReassign=true;
				activity.cardDeck.cards[i].state=seat;
				activity.cardDeck.cards[i].owner=seat;
			}
		}
		// estimateAfterTalon runs against the live state below, so these values are saved first
		// and put back at the end.
		int savedFinalBid=activity.gameHandler.state.finalBid;
		int savedGiveawayCard1=activity.gameHandler.state.giveawayCard1;
		int savedGiveawayCard2=activity.gameHandler.state.giveawayCard2;
		
		if(needReassign) {
			activity.moveRules.estimateAfterTalon(seat);
		}
		
		// Empties the trick so the three adds per loop pass start from position 0.
		activity.gameHandler.state.currentTrick.clear();
		
		// hand the surplus cards to the two other seats
		if(activity.cardDeck.countInState(seat)>8) {
			// chooseGiveawayCard is called a second time after the first chosen card has been
			// moved to the next seat; the other card goes to the seat after that.
			int targetVal=activity.moveRules.chooseGiveawayCard(seat);
			activity.cardDeck.cards[targetVal].state=nextSeat(seat);
			targetVal=activity.moveRules.chooseGiveawayCard(seat);
			activity.cardDeck.cards[targetVal].state=nextSeat(nextSeat(seat));
		}
		
		// The seat leads the first trick, and each trick's winner leads the next.
		int leader=seat;
		while(cardsLeft>0) {
			Integer firstCard=null;
			// All three plays in a trick use this seat's GAMEPLAY_DIFFICULTY setting. Values 0 and
			// 1 use chooseLeadCard and chooseSafeCard; 2 uses chooseCard and chooseFollowCard.
			switch(activity.preferences.getInteger("GAMEPLAY_DIFFICULTY_"+seat)) {
			case 0:
				firstCard=activity.gameHandler.trickTracker.chooseLeadCard(leader);
				break;
			case 1:
				firstCard=activity.gameHandler.trickTracker.chooseLeadCard(leader);
				break;
			case 2:
				firstCard=activity.gameHandler.trickTracker.chooseCard(leader);
				break;
			}
			// Each card is marked as played before the next seat chooses, so isTopCard for the
			// following players already sees it.
			markPlayed(firstCard);
			activity.gameHandler.state.currentTrick.add(firstCard);
			int nextPlayer=nextSeat(leader);
			Integer secondCard=null;
			switch(activity.preferences.getInteger("GAMEPLAY_DIFFICULTY_"+seat)) {
			case 0:
				secondCard=chooseSafeCard(nextPlayer);
				break;
			case 1:
				secondCard=chooseSafeCard(nextPlayer);
				break;
			case 2:
				secondCard=chooseFollowCard(nextPlayer);
				break;
			}
			markPlayed(secondCard);
			activity.gameHandler.state.currentTrick.add(secondCard);
			nextPlayer=nextSeat(nextPlayer);
			Integer thirdCard=null;
			switch(activity.preferences.getInteger("GAMEPLAY_DIFFICULTY_"+seat)) {
			case 0:
				thirdCard=chooseSafeCard(nextPlayer);
				break;
			case 1:
				thirdCard=chooseSafeCard(nextPlayer);
				break;
			case 2:
				thirdCard=chooseFollowCard(nextPlayer);
				break;
			}
			markPlayed(thirdCard);
			activity.gameHandler.state.currentTrick.add(thirdCard);
			// findTrickWinner works from currentTrick, which is why the trick is filled before
			// this call and cleared only afterwards.
			int winner=activity.moveRules.findTrickWinner();
			// Marriage and royal bonuses are counted only on tricks this seat leads. Trick points
			// count only on tricks it wins.
			if(seat==leader) {
				result=result+activity.moveRules.getMarriageBonus();
				int aceBonus=activity.moveRules.calcRoyalBonus(true);
				if(activity.preferences.getFlag("agr_trumps_ace_marriage") && aceBonus>0) {
					result=result+aceBonus;
				}
			}
			if(winner==seat) {result=result+activity.moveRules.sumSelectedPoints();}
			// A positive value from getTrumpMoveValue sets the trump for the remaining simulated
			// tricks; zero or less leaves the trump as it was.
			int newTrump=activity.moveRules.getTrumpMoveValue();
			if(newTrump>0) {activity.gameHandler.state.currentTrump=newTrump;}
			activity.gameHandler.state.currentTrick.clear();
			// Setting the three played cards to state 0 takes them out of every hand and ownership
			// scan for the rest of the simulation.
			activity.cardDeck.cards[firstCard].state=0;
			activity.cardDeck.cards[secondCard].state=0;
			activity.cardDeck.cards[thirdCard].state=0;
			cardsLeft=cardsLeft-3;
			leader=winner;
		}
		
		// Puts back each card's state and owner, which undoes both the state-4 reassignment and
		// the giveaway moves.
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			activity.cardDeck.cards[i].state=savedCardDeck[i].state;
			activity.cardDeck.cards[i].owner=savedCardDeck[i].owner;
		}
		activity.gameHandler.state.currentTrump=savedTrumpType;
		activity.gameHandler.state.finalBid=savedFinalBid;
		activity.gameHandler.state.giveawayCard1=savedGiveawayCard1;
		activity.gameHandler.state.giveawayCard2=savedGiveawayCard2;
		
		// Clears the marks left by the simulation so the live game does not inherit them.
		resetTables();
		
		// Takes off 10 for each full 100 points, using integer division: 245 gives 245/100 = 2,
		// minus 20, leaving 225, which floorToFive then adjusts.
		result=result-(result/100*10);
		result=activity.moveRules.floorToFive(result);
		return result;
	}
	
	/**
	 * Scores the hand statically from the cards held, after the same save, state-4 move and
	 * giveaway steps as simulateRound, and restores the saved values before returning.
	 */
	public int evaluateTrumpHand(int seat) {
		resetTables();
		
		
		int result=0;
		
		Card[] savedCardDeck=new Card[24];
		int savedTrumpType=activity.gameHandler.state.currentTrump;
		boolean needReassign=false;
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			savedCardDeck[i]=new Card();
			savedCardDeck[i].state=activity.cardDeck.cards[i].state;
			savedCardDeck[i].owner=activity.cardDeck.cards[i].owner;
			if(activity.cardDeck.cards[i].state==4) {
				needReassign=true;
				activity.cardDeck.cards[i].state=seat;
				activity.cardDeck.cards[i].owner=seat;
			}
		}
		int savedFinalBid=activity.gameHandler.state.finalBid;
		int savedGiveawayCard1=activity.gameHandler.state.giveawayCard1;
		int savedGiveawayCard2=activity.gameHandler.state.giveawayCard2;
		
		if(needReassign) {
			activity.moveRules.estimateAfterTalon(seat);
		}
		
		activity.gameHandler.state.currentTrick.clear();
		
		// Hands the two cards chosen by chooseGiveawayCard to the two other seats, so scoring uses
		// the hand the seat keeps.
		if(activity.cardDeck.countInState(seat)>8) {
			int targetVal=activity.moveRules.chooseGiveawayCard(seat);
			activity.cardDeck.cards[targetVal].state=nextSeat(seat);
			targetVal=activity.moveRules.chooseGiveawayCard(seat);
			activity.cardDeck.cards[targetVal].state=nextSeat(nextSeat(seat));
		}
		
		// Indexed by raw suit number minus 1, so it relies on mapSuitIndex returning 1 to 4.
		boolean[] marriageFound =new boolean[] {false, false, false, false};
		// Suits are visited from mapSuitIndex(4) down to mapSuitIndex(1); the last scoring loop
		// stops at the first match in this order.
		int[] checkSuits=new int[] {activity.moveRules.mapSuitIndex(4), activity.moveRules.mapSuitIndex(3), activity.moveRules.mapSuitIndex(2), activity.moveRules.mapSuitIndex(1)};
		
		int debugCount=0;
		
		// A suit counts as found and scores 30 when the seat holds ranks 14, 13 and 10 of it. It
		// also counts when the seat holds ranks 14 and 10 and exactly 2 cards of the suit are in
		// the state given by mapTrumpMove(seat, 1).
		for(int i=0; i<4; i++) {
			if(
					hasCard(14, checkSuits[i], seat) &&
					hasCard(13, checkSuits[i], seat) && 
					hasCard(10, checkSuits[i], seat) 
				) {
				result=result+30;
				debugCount=debugCount+3;
				marriageFound[checkSuits[i]-1]=true;
			}else if(
					hasCard(14, checkSuits[i], seat) && 
					hasCard(10, checkSuits[i], seat) &&
					countMatching(checkSuits[i], activity.moveRules.mapTrumpMove(seat, 1))==2
				) {
				result=result+30;
				debugCount=debugCount+3;
				marriageFound[checkSuits[i]-1]=true;
			}
		}
		
		// Adds the marriage value for each suit with ranks 13 and 12, provided the seat also holds
		// its ace, the suit was found above, or agr_trumps_first_move is on.
		for(int i=0; i<4; i++) {

			if(
					(
							hasCard(14, checkSuits[i], seat) || marriageFound[checkSuits[i]-1] || activity.preferences.getFlag("agr_trumps_first_move")
					) 
					&& 
					hasCard(13, checkSuits[i], seat) && 
					hasCard(12, checkSuits[i], seat)
				) {
				if(checkSuits[i]==activity.moveRules.mapSuitIndex(3)){result=result+80;}
				if(checkSuits[i]==activity.moveRules.mapSuitIndex(4)){result=result+100;}
				if(checkSuits[i]==activity.moveRules.mapSuitIndex(2)){result=result+60;}
				if(checkSuits[i]==activity.moveRules.mapSuitIndex(1)){result=result+40;}
				debugCount=debugCount+3;
			}
		}
		
		// Suits not found above still earn 11 for a held ace, plus 10 more when rank 10 is also
		// held.
		for(int i=0; i<4; i++) { 	 
			if(!marriageFound[checkSuits[i]-1]) {
				boolean cond1= hasCard(14, checkSuits[i], seat);
				if(cond1) {
					result=result+11;
					debugCount=debugCount+3;
					if(hasCard(10, checkSuits[i], seat)) {
						result=result+10;
						debugCount=debugCount+3;
					}
				}
			}
		}
		
		// Runs only when something has already scored and agr_trumps_first_move is off. It adds
		// the value of at most one king-and-queen pair in a suit without an ace that was not found
		// above.
		if(result>0) {
			for(int i=0; i<4; i++) {
				if(!activity.preferences.getFlag("agr_trumps_first_move") && !marriageFound[checkSuits[i]-1] && !hasCard(14, checkSuits[i], seat) && hasCard(13, checkSuits[i], seat) && hasCard(12, checkSuits[i], seat)) {
					
					if(checkSuits[i]==activity.moveRules.mapSuitIndex(3)){result=result+80;}
					if(checkSuits[i]==activity.moveRules.mapSuitIndex(4)){result=result+100;}
					if(checkSuits[i]==activity.moveRules.mapSuitIndex(2)){result=result+60;}
					if(checkSuits[i]==activity.moveRules.mapSuitIndex(1)){result=result+40;}
					debugCount=debugCount+3;
					break;
				}
			}
		}
		
		// The 200 bonus needs agr_trumps_ace_marriage and all four aces. With
		// agr_trumps_first_move on, the seat must also hold some rank-10 card.
		boolean hasAces=true;
		if(activity.preferences.getFlag("agr_trumps_ace_marriage")) {
			if(activity.preferences.getFlag("agr_trumps_first_move") && !hasRankInSuit(10, seat)) {hasAces=false;}
			if(!hasCard(14, 1, seat)) {hasAces=false;}
			if(!hasCard(14, 2, seat)) {hasAces=false;}
			if(!hasCard(14, 3, seat)) {hasAces=false;}
			if(!hasCard(14, 4, seat)) {hasAces=false;}
		}else {
			hasAces=false;
		}
		if(hasAces){result=result+200;}
		
		// Restores each card's state and owner before the final adjustment, which uses only local
		// counters.
		for(int i=0; i<activity.cardDeck.cards.length; i++) {
			activity.cardDeck.cards[i].state=savedCardDeck[i].state;
			activity.cardDeck.cards[i].owner=savedCardDeck[i].owner;
		}
		activity.gameHandler.state.currentTrump=savedTrumpType;
		activity.gameHandler.state.finalBid=savedFinalBid;
		activity.gameHandler.state.giveawayCard1=savedGiveawayCard1;
		activity.gameHandler.state.giveawayCard2=savedGiveawayCard2;
		
		resetTables();
		
		// Each scoring step adds 3 to debugCount. Above 4, the excess is doubled and added: an
		// unfound suit with ace and ten scores 21 with a count of 6, giving 21 + (6-4)*2 = 25
		// before floorToFive.
		if(debugCount>4) {
			debugCount=debugCount-4;
			debugCount=debugCount*2;
			result=result+debugCount;
		}
		
		result=activity.moveRules.floorToFive(result);
		return result;
	}
	
	/**
	 * Returns {-1, -1} when shouldPlayTrump rejects the hand, otherwise scoreHand's pair of totals
	 * with and without bonuses.
	 */
	public int[] evaluateHand(int seat) {
		int[] rt=new int[] {-1, -1};
		if(shouldPlayTrump(seat)){
			rt=scoreHand(seat);
		}
		return rt;
	}
	
	/**
	 * Chooses a lead card, trying in order: a ten when all four aces are held, the highest trump
	 * held, a top card by suit, the richest marriage queen, flag-driven lowest cards, and finally
	 * the owner's lowest card.
	 */
	public Integer chooseCard(int seat) {
		// When countMatchingInGame reports 4 aces and at least one ten for the seat, a ten is led
		// at once.
		if(
				activity.cardDeck.countMatchingInGame(seat, 14)==4 && 
				activity.cardDeck.countMatchingInGame(seat, 10)>0
		) {
			return activity.moveRules.findCardByRankOwner(seat, 10);
		}
		
		Integer selectedCard=null;
		int[] checkSuits=new int[] {activity.moveRules.mapSuitIndex(4), activity.moveRules.mapSuitIndex(3), activity.moveRules.mapSuitIndex(2), activity.moveRules.mapSuitIndex(1)};
		// The flags can skip suits: agr_trumps_no_opp_trumps skips the trump suit.
		// agr_trumps_should_opp_trumps skips every other suit while the seat still holds a trump.
		for(int i=0; i<4; i++) {	
			if(activity.preferences.getFlag("agr_trumps_no_opp_trumps") && activity.gameHandler.state.currentTrump==checkSuits[i]) {continue;}
			if(activity.preferences.getFlag("agr_trumps_should_opp_trumps") && activity.gameHandler.state.currentTrump>0 && (activity.moveRules.findLowestByOwnerSuit(seat,activity.gameHandler.state.currentTrump))!=null  && activity.gameHandler.state.currentTrump!=checkSuits[i]) {continue;}
			// This check does not depend on the suit being visited, so the highest trump, when the
			// seat holds it, is chosen in the first iteration that is not skipped.
			if(activity.gameHandler.state.currentTrump>0) {
				Integer trumpHigh=activity.moveRules.findBestOfSuit(activity.gameHandler.state.currentTrump);
				if(trumpHigh!=null && activity.cardDeck.cards[trumpHigh].state==seat) {
					selectedCard=trumpHigh;
				}
			}
			// The null guard means the first suit in mapSuitIndex(4)-to-(1) order whose best
			// playable card is a top card wins.
			if(selectedCard==null) {
				Integer highAceNinePlayable=activity.moveRules.findBestPlayable(seat,checkSuits[i]);
				if(highAceNinePlayable!=null && isTopCard(highAceNinePlayable)) {selectedCard=highAceNinePlayable;}
			}
		}
		
		// Marriages are considered only when the seat holds fewer than 8 cards or
		// agr_trumps_first_move is on.
		if(selectedCard==null && (activity.cardDeck.countInState(seat)<8 || activity.preferences.getFlag("agr_trumps_first_move"))) {
			int marriageVal=0;
			for(int i=0; i<4; i++) {
				if(activity.preferences.getFlag("agr_trumps_no_opp_trumps") && activity.gameHandler.state.currentTrump==checkSuits[i]) {continue;}
				if(activity.preferences.getFlag("agr_trumps_should_opp_trumps") && activity.gameHandler.state.currentTrump>0 && (activity.moveRules.findLowestByOwnerSuit(seat,activity.gameHandler.state.currentTrump))!=null  && activity.gameHandler.state.currentTrump!=checkSuits[i]) {continue;}
				Integer highAceNinePlayable=findMarriage(seat,checkSuits[i]);
				// Strict comparison keeps the first suit with the highest cardPoints value: with
				// marriages in suits worth 60 and 100, the queen of the 100 suit is returned.
				if(highAceNinePlayable!=null && cardPoints(highAceNinePlayable)>marriageVal) {
					marriageVal=cardPoints(highAceNinePlayable);
					selectedCard=highAceNinePlayable;
				}
			}
		}
		
		// Flag fallbacks come next: agr_trumps_no_opp_trumps uses findLowestOpponent, while
		// agr_trumps_should_opp_trumps asks for the seat's lowest current-trump card.
		if(selectedCard==null && activity.preferences.getFlag("agr_trumps_no_opp_trumps")) {
			selectedCard=activity.moveRules.findLowestOpponent(seat,activity.gameHandler.state.currentTrump);
		}
		

		if(selectedCard==null && activity.preferences.getFlag("agr_trumps_should_opp_trumps")) {
			selectedCard=activity.moveRules.findLowestByOwnerSuit(seat,activity.gameHandler.state.currentTrump);
		}
		
		// Last resort; the result can still be null if findLowestOfOwner finds nothing.
		if(selectedCard==null) {
			selectedCard=activity.moveRules.findLowestOfOwner(seat);
		}
		return selectedCard;
	}
	
	/**
	 * Chooses the second or third card of a trick by following the lead suit, then by trumping,
	 * then by discarding the cheapest unpartnered card. Returns null when the trick is empty.
	 */
	public Integer chooseFollowCard(int seat) {
		// The first card of currentTrick sets the suit to follow.
		if(activity.gameHandler.state.currentTrick.size()==0) {return null;}
		Integer selectedCard=null;
		int leadCard=activity.gameHandler.state.currentTrick.get(0);
		if(activity.cardDeck.countByTypeAndState(seat,activity.cardDeck.cards[leadCard].type)>0) {
			Integer lowestPlayable=activity.moveRules.findLowestPlayable(seat,activity.cardDeck.cards[leadCard].type);   
			if(lowestPlayable!=null) {
				// keep the marriage together if another card of the suit can be played
				if(activity.moveRules.findPartnerIndex(lowestPlayable)!=null) {
					// Returns the first non-12, non-13 card of the suit by deck index, not
					// necessarily the lowest by value.
					for(int i=0; i<activity.cardDeck.cards.length; i++) {
						if(activity.cardDeck.cards[i].state==seat && activity.cardDeck.cards[i].type==activity.cardDeck.cards[leadCard].type && activity.cardDeck.cards[i].num!=12 && activity.cardDeck.cards[i].num!=13) {
							return i;
						}
					}
				}
				// The lowest playable card is returned only if it is also a top card; otherwise
				// findLowestOfSuit decides.
				if(isTopCard(lowestPlayable)) {
					return lowestPlayable;
				}
			}
			// Reached when no playable card was found or the lowest playable card is not a top
			// card.
			selectedCard=activity.moveRules.findLowestOfSuit(seat,activity.cardDeck.cards[leadCard].type);
		}else {
			// Without the lead suit, the seat trumps with its highest trump when that is a top
			// card, and otherwise with its lowest trump.
			if(activity.cardDeck.countByTypeAndState(seat,activity.gameHandler.state.currentTrump)>0) {  
				Integer highTrump=activity.moveRules.findBestByOwnerSuit(seat,activity.gameHandler.state.currentTrump);
				if(highTrump!=null) {
					if(isTopCard(highTrump)) {
						selectedCard=highTrump;
					}else {
						selectedCard=activity.moveRules.findLowestOfSuit(seat,activity.gameHandler.state.currentTrump);
					}
				}else {
					selectedCard=activity.moveRules.findLowestOfSuit(seat,activity.gameHandler.state.currentTrump);
				}
			}else {
				// Starting at 20 means only cards with value below 20 can be picked. Ties keep the
				// earlier deck index because the comparison is strict.
				int minValue=20;
				ArrayList<Integer> eligibleCards=new ArrayList<Integer>();
				for(int i=0; i<activity.cardDeck.cards.length; i++) {
					if(
							activity.cardDeck.cards[i].state==seat &&
							activity.moveRules.findPartnerIndex(i)==null
					) {
						eligibleCards.add(i);
					}
				}
				if(eligibleCards.size()>0) {
					for(int i=0; i<eligibleCards.size(); i++) {
						if(activity.cardDeck.cards[eligibleCards.get(i)].value<minValue) {
							minValue=activity.cardDeck.cards[eligibleCards.get(i)].value;
							selectedCard=eligibleCards.get(i);
						}
					}
					if(selectedCard!=null) {
						return selectedCard;
					}
				}
				// Reached when every held card has a partner or none is below the 20 limit.
				selectedCard=activity.moveRules.findLowestOfOwner(seat);	
			}
		}
		return selectedCard;
	}
	
	/**
	 * Chooses a lead card like chooseCard, but it scans suits 1 to 4 directly and holds back from
	 * non-trump suits while marriages and outstanding trumps exist.
	 */
	public Integer chooseLeadCard(int seat) {
		if(
				activity.cardDeck.countMatchingInGame(seat, 14)==4 && 
				activity.cardDeck.countMatchingInGame(seat, 10)>0
		) {
			return activity.moveRules.findCardByRankOwner(seat, 10);
		}
		
		int marriageValue=0;
		int totalTrumpsLeft=0;
		// Trumps not yet seen equal 6 minus those marked played minus those the seat holds: with 2
		// played and 3 held, 1 is still out.
		if(activity.gameHandler.state.currentTrump>0) {totalTrumpsLeft=6-countMarked(activity.gameHandler.state.currentTrump-1)-countTrumpsInSuit(seat);}
		Integer selectedCard=null;
		// Without a null guard, a later suit overwrites an earlier one, so the last suit in 1 to 4
		// order with a top card wins.
		for(int i=1; i<5; i++) { 	 
			if(activity.preferences.getFlag("agr_trumps_no_opp_trumps") && activity.gameHandler.state.currentTrump==i) {continue;}
			if(activity.preferences.getFlag("agr_trumps_should_opp_trumps") && activity.gameHandler.state.currentTrump>0 && (activity.moveRules.findLowestByOwnerSuit(seat,activity.gameHandler.state.currentTrump))!=null  && activity.gameHandler.state.currentTrump!=i) {continue;}	
			// While trumps are still out and the seat holds any marriage, non-trump suits are
			// skipped, so only the trump suit can supply a top-card lead.
			if(activity.gameHandler.state.currentTrump>0 && totalTrumpsLeft>0 && i!=activity.gameHandler.state.currentTrump && (findMarriage(seat,1)!=null || findMarriage(seat,2)!=null || findMarriage(seat,3)!=null || findMarriage(seat,4)!=null	)) {continue;}
			Integer highAceNinePlayable=activity.moveRules.findBestByOwnerSuit(seat,i);
			if(highAceNinePlayable!=null && isTopCard(highAceNinePlayable)) {selectedCard=highAceNinePlayable;}
		}
	
		// Same marriage pass as chooseCard: the queen of the highest-valued marriage wins, and it
		// runs only below 8 cards or with agr_trumps_first_move.
		if(selectedCard==null && (activity.cardDeck.countInState(seat)<8 || activity.preferences.getFlag("agr_trumps_first_move"))) {
			for(int i=1; i<5; i++) { 	 
				
				if(activity.preferences.getFlag("agr_trumps_no_opp_trumps") && activity.gameHandler.state.currentTrump==i) {continue;}
				if(activity.preferences.getFlag("agr_trumps_should_opp_trumps") && activity.gameHandler.state.currentTrump>0 && (activity.moveRules.findLowestByOwnerSuit(seat,activity.gameHandler.state.currentTrump))!=null && activity.gameHandler.state.currentTrump!=i) {continue;}
	
				Integer highAceNinePlayable=findMarriage(seat,i);
				if(highAceNinePlayable!=null && cardPoints(highAceNinePlayable)>marriageValue) {
					marriageValue=cardPoints(highAceNinePlayable);
					selectedCard=highAceNinePlayable;
				}
	
			}
		}
	
	
		// Flag-driven fallbacks and the final lowest-card choice match chooseCard.
		if(selectedCard==null && activity.preferences.getFlag("agr_trumps_no_opp_trumps")) {
			selectedCard=activity.moveRules.findLowestOpponent(seat,activity.gameHandler.state.currentTrump);
		}
	
		if(selectedCard==null && activity.preferences.getFlag("agr_trumps_should_opp_trumps")) {
			selectedCard=activity.moveRules.findLowestByOwnerSuit(seat,activity.gameHandler.state.currentTrump);
		}
	
		if(selectedCard==null) {
			selectedCard=activity.moveRules.findLowestOfOwner(seat);
		}
		return selectedCard;
	}
	
	/**
	 * Follows like chooseFollowCard but starts from the highest card of the lead suit. It returns
	 * null when the trick is empty.
	 */
	public Integer chooseSafeCard(int seat) {
		if(activity.gameHandler.state.currentTrick.size()==0) {return null;}
		Integer selectedCard=null;
		int leadCard = activity.gameHandler.state.currentTrick.get(0);
		if(activity.cardDeck.countByTypeAndState(seat,activity.cardDeck.cards[leadCard].type)>0) {
			Integer highPlayable=activity.moveRules.findBestByOwnerSuit(seat,activity.cardDeck.cards[leadCard].type);
			if(highPlayable!=null) {
				// A top card that has a partner is kept back: the first other card of the suit
				// that is neither rank 12 nor rank 13 is played instead, by deck index.
				if(isTopCard(highPlayable) && activity.moveRules.findPartnerIndex(highPlayable)!=null) {
					for(int i=0; i<activity.cardDeck.cards.length; i++) {
						if(activity.cardDeck.cards[i].state==seat && activity.cardDeck.cards[i].type==activity.cardDeck.cards[leadCard].type && activity.cardDeck.cards[i].num!=12 && activity.cardDeck.cards[i].num!=13) {
							return i;
						}
					}
				}
				// A top card without a partner is played to win the trick; otherwise the lowest
				// card of the suit goes.
				if(isTopCard(highPlayable)) {
					return highPlayable;
				}
			}
			selectedCard=activity.moveRules.findLowestOfSuit(seat,activity.cardDeck.cards[leadCard].type);	
		}else {
			if(activity.cardDeck.countByTypeAndState(seat,activity.gameHandler.state.currentTrump)>0) {  
				Integer highTrump=activity.moveRules.findBestByOwnerSuit(seat,activity.gameHandler.state.currentTrump);
				if(highTrump!=null) {
					if(isTopCard(highTrump)) {
						selectedCard=highTrump;
					}else {
						selectedCard=activity.moveRules.findLowestOfSuit(seat,activity.gameHandler.state.currentTrump);
					}
				}else {
					selectedCard=activity.moveRules.findLowestOfSuit(seat,activity.gameHandler.state.currentTrump);
				}
			}else {
				// The cheapest unpartnered discard is tried only while the seat holds more than 3
				// cards; with 3 or fewer, findLowestOfOwner decides directly.
				if(activity.cardDeck.countInState(seat)>3) {
					int minValue=20;
					ArrayList<Integer> eligibleCards=new ArrayList<Integer>();
					for(int i=0; i<activity.cardDeck.cards.length; i++) {
						if(
								activity.cardDeck.cards[i].state==seat &&
								activity.moveRules.findPartnerIndex(i)==null
						) {
							eligibleCards.add(i);
						}
					}
					if(eligibleCards.size()>0) {
						for(int i=0; i<eligibleCards.size(); i++) {
							if(activity.cardDeck.cards[eligibleCards.get(i)].value<minValue) {
								minValue=activity.cardDeck.cards[eligibleCards.get(i)].value;
								selectedCard=eligibleCards.get(i);
							}
						}
						if(selectedCard!=null) {
							return selectedCard;
						}
					}
				}
				selectedCard=activity.moveRules.findLowestOfOwner(seat);	
			}
		}
		return selectedCard;
	}
	
	/**
	 * Runs pickBestCard over every card the seat currently holds.
	 */
	public Integer pickCard(int seat) {
		return pickBestCard(seat, null);
	}
	/**
	 * Replaces both 4x6 tables with new arrays, so any reference kept to the old arrays no longer
	 * sees updates made through the state.
	 */
	public void resetTables() {
		//initialize
		activity.gameHandler.state.medvedOutCards=new boolean[4][6];
		activity.gameHandler.state.medvedKnownCards=new int[4][6];
		for(int i=0; i<4; i++) {
			for(int j=0; j<6; j++) {
				activity.gameHandler.state.medvedOutCards[i][j]=false;
				activity.gameHandler.state.medvedKnownCards[i][j]=0;
			}
		}
	}
}
