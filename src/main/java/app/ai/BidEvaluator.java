/*
 * Estimates how much an AI player should bid from the cards it holds. It turns the shared deck
 * into maps from names such as "KingHearts" to point values, then scores those maps.
 * chooseBidFromHand scores only the player's own cards and returns a bid together with a ceiling
 * that minimum-bid rules may raise. chooseBestPair also takes the cards with owner code 4, tries
 * discarding each pair of non-ace cards through evaluatePlay, and returns the best bid with the
 * deck indices of that pair. Both rely on shared helpers: marriage totals for same-suit king and
 * queen pairs, counts of aces, tens, kings and queens, and a walk that measures how many cards
 * chain from the aces to take tricks in a row. Preference flags, the last bid, the move rules and
 * the deck are read from the activity on every call, and a time-seeded random choice picks between
 * estimate variants, so equal hands can get different bids.
 */
package app.ai;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.game.Card;
import ru.rh1.thousand.MainActivity;

/**
 * Holds no state of its own beyond the activity. Each public call rebuilds its hand maps from the
 * deck, so nothing carries over between calls and the two entry points can be called in any order.
 */
class BidEvaluator {
   /**
    * Gives access to preference flags, the card deck, the move rules and the game handler's last
    * bid; each is read at the moment a method needs it.
    */
   private final MainActivity activity;

   /**
    * Takes the activity whose shared game state every evaluation reads.
    */
   public BidEvaluator(MainActivity activity) {
      this.activity = activity;
   }

   /**
    * Takes percent of value using floating-point math and truncates toward zero on the cast. For
    * example, percentOf(255, 7) is 255 / 100 * 7 = 17.85, returned as 17. The 7, 15 and 25 percent
    * margins in the estimates all pass through here.
    */
   private int percentOf(int value, int percent) {
      double base = value;
      return (int)(base / 100.0 * percent);
   }

   /**
    * Snaps a point total onto a multiple of five. Totals already on a multiple of five come back
    * unchanged. Otherwise the agr_restrictions_round_own_points flag chooses between rounding down
    * and rounding to the nearest step, as the branches below show.
    */
   private int roundBid(int points) {
      boolean roundOwnPoints = this.activity.preferences.getFlag("agr_restrictions_round_own_points");
      int tens;
      int remainder;

      if (points % 5 == 0) {
         return points;
      } else if (!roundOwnPoints) {
         if (points <= 10) {
            points = 5;
         } else {
            // points / 10 is already integer division, so tens is the decade count; 127 gives tens
            // 12 and remainder 7.
            tens = (int)Math.floor((double)(points / 10));
            remainder = points % 10;
            if (remainder < 5) {
               points = tens * 10;
            }

            if (remainder > 5 && remainder < 10) {
               points = tens * 10 + 5;
            }
         }

         return points;
      } else if (points <= 10) {
         int rounded;
         if (points < 8) {
            rounded = 5;
         } else {
            rounded = 10;
         }

         return rounded;
      } else {
         // Flag on above 10: remainders 0 to 3 round down, 4 to 7 go to the half decade, and 8 or
         // 9 round up. So 123 gives 120, 124 gives 125 and 128 gives 130.
         tens = (int)Math.floor((double)(points / 10));
         remainder = points % 10;
         if (remainder < 4) {
            points = tens * 10;
         }

         if (remainder >= 4 && remainder < 8) {
            points = tens * 10 + 5;
         }

         if (remainder >= 8) {
            points = tens * 10 + 10;
         }

         return points;
      }
   }

   /**
    * Rebuilds the hand with fixed scoring values (nine 0, jack 2, queen 3, king 4, ten 10, ace 11)
    * in ascending order of value, ignoring the values stored in the hand. The LinkedHashMap keeps
    * that insertion order, and aces always come last. chooseBestPair relies on this order when it
    * numbers positions and pairs each card only with later ones.
    */
   private Map pickCardValues(Map hand) {
      LinkedHashMap values = new LinkedHashMap();
      int count = 0;
      // count tracks how many entries have been added; nines come first, so the first hit simply
      // sets it to 1.
      if (hand.containsKey("NineSpades")) {
         values.put("NineSpades", 0);
         count = 1;
      }

      if (hand.containsKey("NineClubs")) {
         values.put("NineClubs", 0);
         ++count;
      }

      if (hand.containsKey("NineDiamonds")) {
         values.put("NineDiamonds", 0);
         ++count;
      }

      if (hand.containsKey("NineHearts")) {
         values.put("NineHearts", 0);
         ++count;
      }

      if (hand.containsKey("JackSpades")) {
         values.put("JackSpades", 2);
         ++count;
      }

      if (hand.containsKey("JackClubs")) {
         values.put("JackClubs", 2);
         ++count;
      }

      if (hand.containsKey("JackDiamonds")) {
         values.put("JackDiamonds", 2);
         ++count;
      }

      if (hand.containsKey("JackHearts")) {
         values.put("JackHearts", 2);
         ++count;
      }

      if (hand.containsKey("QueenSpades")) {
         values.put("QueenSpades", 3);
         ++count;
      }

      if (hand.containsKey("QueenClubs")) {
         values.put("QueenClubs", 3);
         ++count;
      }

      // From here on, each card is gated by a check on count, so in a large hand the
      // highest-valued cards are the ones that can be left out. A card left out is never a discard
      // candidate and never feeds the scoring.
      if (hand.containsKey("QueenDiamonds") && count < 10) {
         values.put("QueenDiamonds", 3);
         ++count;
      }

      if (hand.containsKey("QueenHearts") && count < 10) {
         values.put("QueenHearts", 3);
         ++count;
      }

      if (hand.containsKey("KingSpades") && count < 10) {
         values.put("KingSpades", 4);
         ++count;
      }

      if (hand.containsKey("KingClubs") && count <= 10) {
         values.put("KingClubs", 4);
         ++count;
      }

      if (hand.containsKey("KingDiamonds") && count < 10) {
         values.put("KingDiamonds", 4);
         ++count;
      }

      if (hand.containsKey("KingHearts") && count < 10) {
         values.put("KingHearts", 4);
         ++count;
      }

      if (hand.containsKey("TenSpades") && count < 10) {
         values.put("TenSpades", 10);
         ++count;
      }

      if (hand.containsKey("TenClubs") && count < 10) {
         values.put("TenClubs", 10);
         ++count;
      }

      if (hand.containsKey("TenDiamonds") && count < 10) {
         values.put("TenDiamonds", 10);
         ++count;
      }

      if (hand.containsKey("TenHearts") && count < 10) {
         values.put("TenHearts", 10);
         ++count;
      }

      if (hand.containsKey("AceSpades") && count < 10) {
         values.put("AceSpades", 11);
         ++count;
      }

      if (hand.containsKey("AceClubs") && count < 10) {
         values.put("AceClubs", 11);
         ++count;
      }

      if (hand.containsKey("AceDiamonds") && count < 10) {
         values.put("AceDiamonds", 11);
         ++count;
      }

      // The last card leaves count alone because no check follows it.
      if (hand.containsKey("AceHearts") && count < 10) {
         values.put("AceHearts", 11);
      }

      return values;
   }

   /**
    * Returns the first suit, in the order Hearts, Diamonds, Clubs, Spades, that holds king, queen,
    * ace and ten together, or an empty string when none does. marriageValueForSuit uses it in mode
    * 1.
    */
   private String findCompleteSuitWithTen(Map hand) {
      return hand.containsKey("KingHearts") && hand.containsKey("QueenHearts") && hand.containsKey("AceHearts") && hand.containsKey("TenHearts") ? "Hearts" : (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds") && hand.containsKey("AceDiamonds") && hand.containsKey("TenDiamonds") ? "Diamonds" : (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs") && hand.containsKey("AceClubs") && hand.containsKey("TenClubs") ? "Clubs" : (hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") && hand.containsKey("AceSpades") && hand.containsKey("TenSpades") ? "Spades" : "")));
   }

   /**
    * Uses the same suit priority as the other finders but needs only the king and queen of one
    * suit. With no marriage it returns a single space, which sumPointsBySuit sends to its default
    * branch.
    */
   private String findMarriageSuit(Map hand) {
      return hand.containsKey("KingHearts") && hand.containsKey("QueenHearts") ? "Hearts" : (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds") ? "Diamonds" : (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs") ? "Clubs" : (hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") ? "Spades" : " ")));
   }

   /**
    * Looks for king, queen, ace, jack and nine of one suit, with the ten not required, checking
    * Hearts, Diamonds, Clubs, Spades in turn. It returns an empty string when none matches, and
    * marriageValueForSuit calls it for any mode other than 1.
    */
   private String findFullSuitFiveCards(Map hand) {
      return hand.containsKey("KingHearts") && hand.containsKey("QueenHearts") && hand.containsKey("AceHearts") && hand.containsKey("JackHearts") && hand.containsKey("NineHearts") ? "Hearts" : (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds") && hand.containsKey("AceDiamonds") && hand.containsKey("JackDiamonds") && hand.containsKey("NineDiamonds") ? "Diamonds" : (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs") && hand.containsKey("AceClubs") && hand.containsKey("JackClubs") && hand.containsKey("NineClubs") ? "Clubs" : (hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") && hand.containsKey("AceSpades") && hand.containsKey("JackSpades") && hand.containsKey("NineSpades") ? "Spades" : "")));
   }

   /**
    * Returns null instead of a marker string when no suit has both king and queen.
    * chooseBidFromHand compares the result with == against string literals; this matches because a
    * literal returned here and the literal in the comparison are the same interned object.
    */
   private String findMarriageSuitOrNull(Map hand) {
      return hand.containsKey("KingHearts") && hand.containsKey("QueenHearts") ? "Hearts" : (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds") ? "Diamonds" : (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs") ? "Clubs" : (hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") ? "Spades" : null)));
   }

   // Estimates the bid after discarding the two given cards; returns {bid, cards outside the winning chain}.
   private int[] evaluatePlay(Map hand, Map marriages, String firstDiscard, String secondDiscard) {
      // result[0] carries the bid estimate and result[1] the number of cards the trick chain
      // misses. The estimate is left unrounded on most paths because chooseBestPair rounds it;
      // chooseBestPair uses result[1] to break ties.
      int[] result = new int[2];
      // A fresh map, so the later removals by removeSuitSequences and removeAceTenPairs never
      // touch the values map that chooseBestPair is still iterating.
      Map remaining = new LinkedHashMap();
      // Both flags are read once per call. trumpsFirstMove lets aceless hands go on and widens the
      // four-ace base; aceMarriage switches on the four-ace branch.
      boolean trumpsFirstMove = this.activity.preferences.getFlag("agr_trumps_first_move");
      boolean aceMarriage = this.activity.preferences.getFlag("agr_trumps_ace_marriage");
      // Copies every card except the two candidate discards. chooseBestPair passes keys from two
      // different positions, so two entries are dropped.
      for (Map.Entry entry : (Set<Map.Entry>) hand.entrySet()) {
         String key = (String) entry.getKey();
         if (!key.equals(firstDiscard) && !key.equals(secondDiscard)) {
            remaining.put((String) entry.getKey(), (Integer) entry.getValue());
         }
      }

      // Target 8 measures the chain over up to eight cards, so with eight cards left, result[1] is
      // how many fall outside the chain. It is set before any early return, so every path reports
      // it.
      result[1] = 8 - this.countSequenceLength(remaining, "", 0, 8);
      // The chain only ever opens on an ace, so without one its length is zero; unless
      // trumpsFirstMove is set, such a hand bids nothing.
      if (!this.hasAnyAce(remaining) && !trumpsFirstMove) {
         result[0] = 0;
         return result;
      }

      // Counts the same-suit king and queen pairs still held after the two discards.
      int marriageCount = this.countMarriageMatches(remaining, marriages);
      int bid;
      // All four aces with the ace-marriage flag gives a base of 200 when trumpsFirstMove is set
      // or any ten is held, and 0 otherwise. The largest marriage is added when there is one.
      if (this.hasAllAces(remaining) && aceMarriage) {
         if (!trumpsFirstMove && this.hasAnyTen(remaining) || trumpsFirstMove) {
            bid = 200;
         } else {
            bid = 0;
         }

         if (marriageCount > 0) {
            bid += this.marriageBonus(remaining);
         }

         // When the chain covers all eight cards, the result is the base plus 120, rounded here;
         // base 200 with no marriage gives 320.
         if (this.canFormSequence(remaining, "", 0, 8)) {
            result[0] = this.roundBid(bid + 120);
            return result;
         }

         // Each branch below handles one count of cards outside the chain. Five or more skips them
         // all and carries bid into the marriage rules further down.
         int weakCards = 8 - this.countSequenceLength(remaining, "", 0, 8);
         // One stray card adds 100, then 120 minus 20, so a base of 200 yields 200 + 100 + 100 =
         // 400.
         if (weakCards == 1) {
            bid += 100;
            result[0] = bid + 120 - 20;
            return result;
         }

         // Two stray cards add 10 per ten held plus 45, then a 7 percent margin. Base 200 with one
         // ten gives 255, plus 17, for 272.
         if (weakCards == 2) {
            int estimate = bid + (this.countTens(remaining) * 10 + 45);
            result[0] = estimate + this.percentOf(estimate, 7);
            return result;
         }

         // Three stray cards add a flat 55 plus 7 percent; from base 200 that is 255 + 17 = 272.
         if (weakCards == 3) {
            bid += 55;
            result[0] = bid + this.percentOf(bid, 7);
            return result;
         }

         // Four stray cards bid nothing when there is no marriage and the base is below 200.
         if (weakCards == 4) {
            if (marriageCount == 0 && bid < 200) {
               result[0] = 0;
               return result;
            }

            bid += 45;
            // Also bids nothing when this estimate trails the last bid by more than 10, for
            // example 245 against 260. Against 250 it goes on to 245 + 17 = 262.
            if (bid < this.activity.gameHandler.state.getLastBid() && this.activity.gameHandler.state.getLastBid() - bid > 10) {
               result[0] = 0;
               return result;
            }

            result[0] = bid + this.percentOf(bid, 7);
            return result;
         }
      } else {
         bid = 0;
      }

      // Two or more marriages. With exactly two and a full chain, the bid is the sum of all
      // marriages held plus 120; hearts and clubs give 160 + 120 = 280.
      if (marriageCount > 1) {
         if (marriageCount == 2 && this.canFormSequence(remaining, "", 0, 8)) {
            result[0] = this.marriagePoints(remaining) + 120;
            return result;
         }

         if (marriageCount >= 2) {
            int weakCards = 8 - this.countSequenceLength(remaining, "", 0, 8);
            boolean suitBonus;
            // A suit with king, queen, ace and ten scores that suit's marriage plus the next
            // largest, plus 21 for the ace and ten. It then adds 11 for each other ace and 13 for
            // each card short of four strays. Hearts run, diamonds marriage, two aces, two strays:
            // 180 + 21 + 11 + 26 = 238, then 238 + 16 = 254.
            if (this.hasFullSuitFourCards(remaining)) {
               int estimate = this.marriageValueForSuit(remaining, 1) + 21;
               if (weakCards < 4) {
                  estimate += (this.countAces(remaining) - 1) * 11 + (4 - weakCards) * 13;
               }

               bid = estimate + this.percentOf(estimate, 7);
               suitBonus = true;
            } else {
               suitBonus = false;
            }

            // A five-card run of king, queen, ace, jack and nine adds on top. With fewer than
            // three strays it adds the suit's marriage total plus 95; otherwise it adds that total
            // plus 11 and then another quarter of the running bid.
            if (this.hasFullSuitFiveCards(remaining)) {
               int extra;
               if (weakCards < 3) {
                  extra = this.marriageValueForSuit(remaining, 2) + 95;
               } else {
                  bid += this.marriageValueForSuit(remaining, 2) + 11;
                  extra = this.percentOf(bid, 25);
               }

               bid += extra;
               suitBonus = true;
            }

            // With no full suit but an ace, a coin picks between two estimates built on 11 per
            // ace. Choice 1 adds the two largest marriages, 4 for each step the stray count sits
            // below seven, and a 15 percent margin. Choice 0 adds the largest marriage with 7
            // percent. Two aces and a hearts marriage under choice 0: 22 + 100 = 122, plus 8,
            // gives 130.
            if (!suitBonus && this.hasAnyAce(remaining)) {
               // The generator is seeded with the current time in milliseconds, so instances made
               // within the same millisecond draw the same choice.
               int choice = new Random(new Date().getTime()).nextInt(2);
               int base = bid + this.countAces(remaining) * 11;
               int estimate;
               int margin;
               if (choice == 1) {
                  estimate = base + this.countMarriagePointsExcludingSecond(remaining);
                  if (weakCards < 7) {
                     estimate += (7 - weakCards) * 4;
                  }

                  margin = this.percentOf(estimate, 15);
               } else {
                  estimate = base + this.marriageBonus(remaining);
                  margin = this.percentOf(estimate, 7);
               }

               bid = estimate + margin;
            }

            // With no full suit and no ace, the largest marriage is added to the running bid with
            // a 7 percent margin; a lone diamonds marriage gives 80, then 85.
            if (!suitBonus && !this.hasAnyAce(remaining)) {
               int estimate = bid + this.marriageBonus(remaining);
               bid = estimate + this.percentOf(estimate, 7);
            }

            result[0] = bid;
            return result;
         }
      }

      // A single marriage scores its value plus 120 with a full chain, or plus 100 with one stray
      // card.
      if (marriageCount == 1) {
         int weakCards = 8 - this.countSequenceLength(remaining, "", 0, 8);
         int points = this.marriagePoints(remaining);
         if (this.canFormSequence(remaining, "", 0, 8)) {
            result[0] = points + 120;
            return result;
         }

         if (weakCards == 1) {
            result[0] = points + 120 - 20;
            return result;
         }

         // A suit with king, queen, ace and ten adds the run points from countSequencePoints. It
         // then strips those runs from remaining so the later checks see only what is left, and
         // fewer than four cards left earns 25 more.
         if (this.hasFullSuitFourCards(remaining)) {
            points += this.countSequencePoints(remaining);
            remaining = this.removeSuitSequences(remaining);
            if (remaining.size() < 4) {
               points += 25;
            }
         }

         // A five-card run among the cards left adds a flat 20.
         if (this.hasFullSuitFiveCards(remaining)) {
            points += 20;
         }

         // Ace and ten pairs add their run points and are removed, so the ace count below rewards
         // only aces without their ten.
         if (this.hasAceTenPair(remaining)) {
            points += this.countSequencePoints(remaining);
            remaining = this.removeAceTenPairs(remaining);
         }

         if (this.hasAnyAce(remaining)) {
            points += this.countAces(remaining) * 11;
         }

         // Two strays earn a 25 percent margin; any other count earns 7 percent. Hearts marriage,
         // a spades ace-ten pair and a lone diamonds ace with three strays: 100 + 21 + 11 = 132,
         // plus 9, gives 141.
         if (weakCards == 2) {
            result[0] = points + this.percentOf(points, 25);
            return result;
         }

         result[0] = points + this.percentOf(points, 7);
         return result;
      }

      // With no marriage, the result is nothing once the last bid is above 120, and 120 for a full
      // chain. With exactly one stray card the estimate simply matches the last bid.
      if (marriageCount == 0) {
         if (this.activity.gameHandler.state.getLastBid() > 120) {
            result[0] = 0;
            return result;
         }

         if (this.canFormSequence(remaining, "", 0, 8)) {
            result[0] = 120;
            return result;
         }

         if (8 - this.countSequenceLength(remaining, "", 0, 8) == 1 && this.activity.gameHandler.state.getLastBid() <= 120) {
            result[0] = this.activity.gameHandler.state.getLastBid();
            return result;
         }

         result[0] = 0;
         return result;
      }

      result[0] = 0;
      return result;
   }

   /**
    * Adds every marriage held, not just the largest: hearts 100, diamonds 80, clubs 60, spades 40.
    * Hearts and spades together give 140, and no marriage gives 0.
    */
   private int marriagePoints(Map hand) {
      int points;
      if (hand.containsKey("KingHearts") && hand.containsKey("QueenHearts")) {
         points = 100;
      } else {
         points = 0;
      }

      if (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds")) {
         points += 80;
      }

      if (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs")) {
         points += 60;
      }

      return hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") ? points + 40 : points;
   }

   /**
    * Walks the marriages from hearts down and stops once two are counted, so the result is the sum
    * of the two largest held. Hearts, clubs and spades give 160; clubs and spades give 100; a lone
    * diamonds pair gives 80. evaluatePlay uses this under its random choice 1.
    */
   private int countMarriagePointsExcludingSecond(Map hand) {
      int points;
      int count;
      if (hand.containsKey("KingHearts") && hand.containsKey("QueenHearts")) {
         points = 100;
         count = 1;
      } else {
         points = 0;
         count = 0;
      }

      if (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds")) {
         points += 80;
         if (++count == 2) {
            return points;
         }
      }

      if (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs")) {
         points += 60;
         // count is 1 here only when exactly one of hearts or diamonds was counted, so this second
         // marriage ends the walk.
         if (count + 1 == 2) {
            return points;
         }
      }

      return hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") ? points + 40 : points;
   }

   /**
    * Scores a run suit found in the given mode as that suit's marriage plus the largest marriage
    * held in another suit, or just its own marriage when there is no other. Mode 1 looks for king,
    * queen, ace and ten; other modes look for the five-card run. A diamonds run with a hearts
    * marriage gives 80 + 100 = 180, and with no suit found the result is 0.
    */
   private int marriageValueForSuit(Map hand, int mode) {
      int suitIndex = 1;
      String suit;
      if (mode == 1) {
         suit = this.findCompleteSuitWithTen(hand);
      } else {
         suit = this.findFullSuitFiveCards(hand);
      }

      int points = 0;
      // Hearts maps to 0, Spades keeps the starting 1, Diamonds maps to 2, Clubs to 3, and the
      // empty string from a failed search goes to -1.
      switch (suit) {
      case "Hearts":
         suitIndex = 0;
         break;
      case "Spades":
         break;
      case "Diamonds":
         suitIndex = 2;
         break;
      case "Clubs":
         suitIndex = 3;
         break;
      default:
         suitIndex = -1;
         break;
      }

      // Each case checks the other suits from the highest marriage down and returns the first pair
      // found added to its own suit's value. Case 3 (clubs) with only a spades pair besides
      // returns 60 + 40 = 100.
      switch (suitIndex) {
      case 0:
         if (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds")) {
            return 180;
         }
         if (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs")) {
            return 160;
         }
         if (hand.containsKey("KingSpades") && hand.containsKey("QueenSpades")) {
            return 140;
         }
         points = 100;
         break;
      case 1:
         if (hand.containsKey("KingHearts") && hand.containsKey("QueenHearts")) {
            return 140;
         }
         if (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds")) {
            return 120;
         }
         if (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs")) {
            return 100;
         }
         points = 40;
         break;
      case 2:
         if (hand.containsKey("KingHearts") && hand.containsKey("QueenHearts")) {
            return 180;
         }
         if (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs")) {
            return 140;
         }
         if (hand.containsKey("KingSpades") && hand.containsKey("QueenSpades")) {
            return 120;
         }
         points = 80;
         break;
      case 3:
         if (hand.containsKey("KingHearts") && hand.containsKey("QueenHearts")) {
            return 160;
         }
         if (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds")) {
            return 140;
         }
         if (hand.containsKey("KingSpades") && hand.containsKey("QueenSpades")) {
            return 100;
         }
         points = 60;
         break;
      default:
         break;
      }

      return points;
   }

   /**
    * Sums the stored values of every entry, then adds at most one bonus of 100, 80, 60 or 40 from
    * the suit checks below, which are tested in the order hearts, diamonds, clubs, spades.
    */
   private int totalPointsWithMarriages(Map hand) {
      int total = 0;
      for (Map.Entry entry : (Set<Map.Entry>) hand.entrySet()) {
         total += (Integer) entry.getValue();
      }

      if (!hand.containsKey("KingHearts") && !hand.containsKey("QueenHearts")) {
         if (!hand.containsKey("KingDiamonds") && !hand.containsKey("QueenDiamonds")) {
            if (!hand.containsKey("KingClubs") && !hand.containsKey("QueenClubs")) {
               if (!hand.containsKey("KingSpades") && !hand.containsKey("QueenSpades")) {
                  return total;
               }

               return total + 40;
            }

            return total + 60;
         }

         return total + 80;
      }

      return total + 100;
   }

   /**
    * Returns the card values of every entry plus only the largest marriage held. 60 card points
    * with hearts and spades marriages give 160.
    */
   private int sumPointsWithMarriage(Map hand) {
      int total = 0;
      for (Map.Entry entry : (Set<Map.Entry>) hand.entrySet()) {
         total += (Integer) entry.getValue();
      }

      if (hand.containsKey("KingHearts") && hand.containsKey("QueenHearts")) {
         return total + 100;
      }

      if (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds")) {
         return total + 80;
      }

      if (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs")) {
         return total + 60;
      }

      return hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") ? total + 40 : total;
   }

   /**
    * Returns the card values plus the marriage of the suit that findMarriageSuit picks, then at
    * most one more bonus from the remaining suit checks. With no marriage the result is just the
    * card points.
    */
   private int sumPointsBySuit(Map hand) {
      int suitIndex = 0;
      int total = 0;
      for (Map.Entry entry : (Set<Map.Entry>) hand.entrySet()) {
         total += (Integer) entry.getValue();
      }

      String suit = this.findMarriageSuit(hand);
      // suitIndex starts at 0, so Hearts needs no assignment; the space returned when there is no
      // marriage lands in default as -1.
      switch (suit) {
      case "Hearts":
         break;
      case "Spades":
         suitIndex = 1;
         break;
      case "Diamonds":
         suitIndex = 2;
         break;
      case "Clubs":
         suitIndex = 3;
         break;
      default:
         suitIndex = -1;
         break;
      }

      switch (suitIndex) {
      case 0:
         total += 100;
         if (!hand.containsKey("KingDiamonds") && !hand.containsKey("QueenDiamonds")) {
            if (!hand.containsKey("KingClubs") && !hand.containsKey("QueenClubs")) {
               if (!hand.containsKey("KingSpades") && !hand.containsKey("QueenSpades")) {
                  break;
               }
               return total + 40;
            }
            return total + 60;
         }
         return total + 80;
      case 1:
         total += 40;
         if (!hand.containsKey("KingHearts") && !hand.containsKey("QueenHearts")) {
            if (!hand.containsKey("KingDiamonds") && !hand.containsKey("QueenDiamonds")) {
               if (!hand.containsKey("KingClubs") && !hand.containsKey("QueenClubs")) {
                  break;
               }
               return total + 60;
            }
            return total + 80;
         }
         return total + 100;
      case 2:
         total += 80;
         if (!hand.containsKey("KingHearts") && !hand.containsKey("QueenHearts")) {
            if (!hand.containsKey("KingClubs") && !hand.containsKey("QueenClubs")) {
               if (!hand.containsKey("KingSpades") && !hand.containsKey("QueenSpades")) {
                  break;
               }
               return total + 40;
            }
            return total + 60;
         }
         return total + 100;
      case 3:
         total += 60;
         if (!hand.containsKey("KingHearts") && !hand.containsKey("QueenHearts")) {
            if (!hand.containsKey("KingDiamonds") && !hand.containsKey("QueenDiamonds")) {
               if (!hand.containsKey("KingSpades") && !hand.containsKey("QueenSpades")) {
                  break;
               }
               return total + 40;
            }
            return total + 80;
         }
         return total + 100;
      default:
         break;
      }

      return total;
   }

   /**
    * Returns card points plus the first marriage in order from hearts, plus a later marriage that
    * pairs with it, meaning either of the two suits also holds its ace and ten. The method returns
    * as soon as such a pair is found and returns -1 when none qualifies. Hearts king, queen, ace
    * and ten with a clubs marriage give the card points plus 100 + 60.
    */
   private int marriageScoreWithAces(Map hand) {
      boolean aceTen = false;
      int total = 0;
      for (Map.Entry entry : (Set<Map.Entry>) hand.entrySet()) {
         total += (Integer) entry.getValue();
      }

      int count;
      if (hand.containsKey("KingHearts") && hand.containsKey("QueenHearts")) {
         total += 100;
         if (hand.containsKey("AceHearts") && hand.containsKey("TenHearts")) {
            aceTen = true;
         }
         count = 1;
      } else {
         count = 0;
      }

      // Once the counted marriage has its ace and ten, any lower marriage completes the score.
      // Otherwise this suit must bring its own ace and ten, and if nothing has been counted yet it
      // becomes the counted marriage instead.
      if (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds")) {
         if (aceTen) {
            return total + 80;
         }

         if (count == 1 && hand.containsKey("AceDiamonds") && hand.containsKey("TenDiamonds")) {
            return total + 80;
         }

         if (count == 0) {
            total += 80;
            count++;
            if (hand.containsKey("AceDiamonds") && hand.containsKey("TenDiamonds")) {
               aceTen = true;
            }
         }
      }

      if (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs")) {
         if (aceTen) {
            return total + 60;
         }

         if (count == 1 && hand.containsKey("AceClubs") && hand.containsKey("TenClubs")) {
            return total + 60;
         }

         if (count == 0) {
            total += 60;
            count++;
            if (hand.containsKey("AceClubs") && hand.containsKey("TenClubs")) {
               aceTen = true;
            }
         }
      }

      if (hand.containsKey("KingSpades") && hand.containsKey("QueenSpades")) {
         if (aceTen) {
            return total + 40;
         }

         if (count == 1 && hand.containsKey("AceSpades") && hand.containsKey("TenSpades")) {
            return total + 40;
         }
      }

      // Reached when no second marriage pairs up, which includes hands with one marriage or none.
      return -1;
   }

   /**
    * Uses the same two-largest-marriage walk as countMarriagePointsExcludingSecond, added to the
    * card values of every entry. chooseBidFromHand uses it for variant 0 hands with several
    * marriages but no full run.
    */
   private int countMarriageSuitValue(Map hand) {
      int count = 0;
      int total = 0;
      for (Map.Entry entry : (Set<Map.Entry>) hand.entrySet()) {
         total += (Integer) entry.getValue();
      }

      if (hand.containsKey("KingHearts") && hand.containsKey("QueenHearts")) {
         total += 100;
         count = 1;
      }

      if (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds")) {
         total += 80;
         if (++count == 2) {
            return total;
         }
      }

      if (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs")) {
         total += 60;
         if (count + 1 == 2) {
            return total;
         }
      }

      return hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") ? total + 40 : total;
   }

   /**
    * True when all four aces are held; this gates the 200-point base in both estimators.
    */
   private boolean hasAllAces(Map hand) {
      return hand.containsKey("AceHearts") && hand.containsKey("AceDiamonds") && hand.containsKey("AceClubs") && hand.containsKey("AceSpades");
   }

   private boolean hasAnyAce(Map hand) {
      return hand.containsKey("AceHearts") || hand.containsKey("AceDiamonds") || hand.containsKey("AceClubs") || hand.containsKey("AceSpades");
   }

   /**
    * True when any suit holds both its ace and ten.
    */
   private boolean hasAceTenPair(Map hand) {
      return hand.containsKey("AceHearts") && hand.containsKey("TenHearts") || hand.containsKey("AceDiamonds") && hand.containsKey("TenDiamonds") || hand.containsKey("AceClubs") && hand.containsKey("TenClubs") || hand.containsKey("AceSpades") && hand.containsKey("TenSpades");
   }

   /**
    * Boolean twin of findCompleteSuitWithTen: king, queen, ace and ten in one suit.
    */
   private boolean hasFullSuitFourCards(Map hand) {
      return hand.containsKey("KingHearts") && hand.containsKey("QueenHearts") && hand.containsKey("AceHearts") && hand.containsKey("TenHearts") || hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds") && hand.containsKey("AceDiamonds") && hand.containsKey("TenDiamonds") || hand.containsKey("KingClubs") && hand.containsKey("QueenClubs") && hand.containsKey("AceClubs") && hand.containsKey("TenClubs") || hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") && hand.containsKey("AceSpades") && hand.containsKey("TenSpades");
   }

   /**
    * King, queen and ace together in one suit; the ten is not needed.
    */
   private boolean hasKingQueenAce(Map hand) {
      return hand.containsKey("KingHearts") && hand.containsKey("QueenHearts") && hand.containsKey("AceHearts") || hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds") && hand.containsKey("AceDiamonds") || hand.containsKey("KingClubs") && hand.containsKey("QueenClubs") && hand.containsKey("AceClubs") || hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") && hand.containsKey("AceSpades");
   }

   /**
    * True for a king alongside a queen of a different suit, whether or not that king's own queen
    * is also held.
    */
   private boolean hasKingWithOtherQueen(Map hand) {
      return hand.containsKey("KingHearts") && (hand.containsKey("QueenDiamonds") || hand.containsKey("QueenClubs") || hand.containsKey("QueenSpades")) || hand.containsKey("KingDiamonds") && (hand.containsKey("QueenHearts") || hand.containsKey("QueenClubs") || hand.containsKey("QueenSpades")) || hand.containsKey("KingClubs") && (hand.containsKey("QueenHearts") || hand.containsKey("QueenDiamonds") || hand.containsKey("QueenSpades")) || hand.containsKey("KingSpades") && (hand.containsKey("QueenHearts") || hand.containsKey("QueenDiamonds") || hand.containsKey("QueenClubs"));
   }

   /**
    * Boolean twin of findFullSuitFiveCards: king, queen, ace, jack and nine of one suit.
    */
   private boolean hasFullSuitFiveCards(Map hand) {
      return hand.containsKey("KingHearts") && hand.containsKey("QueenHearts") && hand.containsKey("AceHearts") && hand.containsKey("JackHearts") && hand.containsKey("NineHearts") ? true : (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds") && hand.containsKey("AceDiamonds") && hand.containsKey("JackDiamonds") && hand.containsKey("NineDiamonds") ? true : (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs") && hand.containsKey("AceClubs") && hand.containsKey("JackClubs") && hand.containsKey("NineClubs") ? true : hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") && hand.containsKey("AceSpades") && hand.containsKey("JackSpades") && hand.containsKey("NineSpades")));
   }

   private boolean hasAnyKing(Map hand) {
      return hand.containsKey("KingHearts") || hand.containsKey("KingDiamonds") || hand.containsKey("KingClubs") || hand.containsKey("KingSpades");
   }

   /**
    * True for exactly one king in the hand.
    */
   private boolean hasSingleKing(Map hand) {
      return hand.containsKey("KingHearts") && !hand.containsKey("KingDiamonds") && !hand.containsKey("KingClubs") && !hand.containsKey("KingSpades") || !hand.containsKey("KingHearts") && hand.containsKey("KingDiamonds") && !hand.containsKey("KingClubs") && !hand.containsKey("KingSpades") || !hand.containsKey("KingHearts") && !hand.containsKey("KingDiamonds") && hand.containsKey("KingClubs") && !hand.containsKey("KingSpades") || !hand.containsKey("KingHearts") && !hand.containsKey("KingDiamonds") && !hand.containsKey("KingClubs") && hand.containsKey("KingSpades");
   }

   /**
    * True for exactly one queen in the hand.
    */
   private boolean hasSingleQueen(Map hand) {
      return hand.containsKey("QueenHearts") && !hand.containsKey("QueenDiamonds") && !hand.containsKey("QueenClubs") && !hand.containsKey("QueenSpades") || !hand.containsKey("QueenHearts") && hand.containsKey("QueenDiamonds") && !hand.containsKey("QueenClubs") && !hand.containsKey("QueenSpades") || !hand.containsKey("QueenHearts") && !hand.containsKey("QueenDiamonds") && hand.containsKey("QueenClubs") && !hand.containsKey("QueenSpades") || !hand.containsKey("QueenHearts") && !hand.containsKey("QueenDiamonds") && !hand.containsKey("QueenClubs") && hand.containsKey("QueenSpades");
   }

   private boolean hasAnyQueen(Map hand) {
      return hand.containsKey("QueenHearts") || hand.containsKey("QueenDiamonds") || hand.containsKey("QueenClubs") || hand.containsKey("QueenSpades");
   }

   private boolean hasAnyTen(Map hand) {
      return hand.containsKey("TenHearts") || hand.containsKey("TenDiamonds") || hand.containsKey("TenClubs") || hand.containsKey("TenSpades");
   }

   // Follows the chain of cards expected to take tricks in a row, starting from the aces;
   // true when the chain reaches the target length.
   private boolean canFormSequence(Map hand, String card, int depth, int target) {
      // Each case is the card just reached, and depth counts the chain cards so far. Each step to
      // a held card adds one and succeeds as soon as depth + 1 equals target. Within a suit the
      // chain runs roughly ace, ten, king, queen, jack, nine, with the gates each case shows. When
      // a suit runs out, the chain jumps to the next held ace in the fixed order hearts, diamonds,
      // clubs, spades, and nothing follows spades.
      switch (card) {
      case "AceClubs": {
         // Suit code 3 is clubs in countSuitCards. Without the ten, the king may follow the ace
         // only when five clubs are held.
         int suitCount = this.countSuitCards(hand, 3);
         if (hand.containsKey("TenClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "TenClubs", depth + 1, target);
         }
         if (suitCount == 5 && hand.containsKey("KingClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "KingClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      }
      // Spades is the last suit, so no further ace can follow; the nine counts only when it is the
      // final card needed.
      case "QueenSpades":
         if (hand.containsKey("JackSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "JackSpades", depth + 1, target);
         }
         return hand.containsKey("NineSpades") && depth + 1 == target;
      // Below the hearts jack, the chain goes to the nine or else to the next ace in order.
      case "JackHearts":
         if (hand.containsKey("NineHearts")) {
            return depth + 1 == target || this.canFormSequence(hand, "NineHearts", depth + 1, target);
         }
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      // Jack of spades succeeds only if the nine is held and is exactly the last card needed.
      case "JackSpades":
         return hand.containsKey("NineSpades") && depth + 1 == target;
      // Clubs queen goes to the jack or nine of clubs; otherwise only the spades ace remains.
      case "QueenClubs":
         if (hand.containsKey("JackClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "JackClubs", depth + 1, target);
         }
         if (hand.containsKey("NineClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "NineClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      // From the clubs ten the king follows directly. Queen or jack may follow only when four or
      // more clubs are held; otherwise the chain moves to the spades ace.
      case "TenClubs": {
         int suitCount = this.countSuitCards(hand, 3);
         if (hand.containsKey("KingClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "KingClubs", depth + 1, target);
         }
         if (suitCount >= 4) {
            if (hand.containsKey("QueenClubs")) {
               return depth + 1 == target || this.canFormSequence(hand, "QueenClubs", depth + 1, target);
            }
            if (hand.containsKey("JackClubs")) {
               return depth + 1 == target || this.canFormSequence(hand, "JackClubs", depth + 1, target);
            }
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      }
      // Diamonds ace goes to the ten, or to the king when five diamonds are held; otherwise to the
      // clubs ace, then the spades ace.
      case "AceDiamonds": {
         int suitCount = this.countSuitCards(hand, 2);
         if (hand.containsKey("TenDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "TenDiamonds", depth + 1, target);
         }
         if (suitCount == 5 && hand.containsKey("KingDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "KingDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      }
      // Diamonds queen goes to the jack, then the nine, then the clubs and spades aces in that
      // order of preference.
      case "QueenDiamonds":
         if (hand.containsKey("JackDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "JackDiamonds", depth + 1, target);
         }
         if (hand.containsKey("NineDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "NineDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      // Hearts king prefers the queen, then the jack, then the nine of hearts, and only then the
      // later aces.
      case "KingHearts":
         if (hand.containsKey("QueenHearts")) {
            return depth + 1 == target || this.canFormSequence(hand, "QueenHearts", depth + 1, target);
         }
         if (hand.containsKey("JackHearts")) {
            return depth + 1 == target || this.canFormSequence(hand, "JackHearts", depth + 1, target);
         }
         if (hand.containsKey("NineHearts")) {
            return depth + 1 == target || this.canFormSequence(hand, "NineHearts", depth + 1, target);
         }
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      // A nine ends its suit, so only a later ace can continue the chain.
      case "NineDiamonds":
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      // Hearts ten goes to the king first. Queen or jack follow only with four or more hearts
      // held; otherwise the next ace in order follows.
      case "TenHearts": {
         int suitCount = this.countSuitCards(hand, 1);
         if (hand.containsKey("KingHearts")) {
            return depth + 1 == target || this.canFormSequence(hand, "KingHearts", depth + 1, target);
         }
         if (suitCount >= 4) {
            if (hand.containsKey("QueenHearts")) {
               return depth + 1 == target || this.canFormSequence(hand, "QueenHearts", depth + 1, target);
            }
            if (hand.containsKey("JackHearts")) {
               return depth + 1 == target || this.canFormSequence(hand, "JackHearts", depth + 1, target);
            }
         }
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      }
      // Spades king continues to the queen or jack; the nine finishes the chain only when it is
      // the final card needed.
      case "KingSpades":
         if (hand.containsKey("QueenSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "QueenSpades", depth + 1, target);
         }
         if (hand.containsKey("JackSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "JackSpades", depth + 1, target);
         }
         return hand.containsKey("NineSpades") && depth + 1 == target;
      case "TenDiamonds": {
         int suitCount = this.countSuitCards(hand, 2);
         if (hand.containsKey("KingDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "KingDiamonds", depth + 1, target);
         }
         if (suitCount >= 4) {
            if (hand.containsKey("QueenDiamonds")) {
               return depth + 1 == target || this.canFormSequence(hand, "QueenDiamonds", depth + 1, target);
            }
            if (hand.containsKey("JackDiamonds")) {
               return depth + 1 == target || this.canFormSequence(hand, "JackDiamonds", depth + 1, target);
            }
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      }
      case "KingDiamonds":
         if (hand.containsKey("QueenDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "QueenDiamonds", depth + 1, target);
         }
         if (hand.containsKey("JackDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "JackDiamonds", depth + 1, target);
         }
         if (hand.containsKey("NineDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "NineDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      // Ten of spades has no later ace to fall back on. With neither the king nor a qualifying
      // queen or jack, it succeeds only if depth already equals target.
      case "TenSpades": {
         int suitCount = this.countSuitCards(hand, 4);
         if (hand.containsKey("KingSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "KingSpades", depth + 1, target);
         }
         if (suitCount >= 4) {
            if (hand.containsKey("QueenSpades")) {
               return depth + 1 == target || this.canFormSequence(hand, "QueenSpades", depth + 1, target);
            }
            if (hand.containsKey("JackSpades")) {
               return depth + 1 == target || this.canFormSequence(hand, "JackSpades", depth + 1, target);
            }
         }
         return depth == target;
      }
      // Start of the walk: the first ace held, in order hearts, diamonds, clubs, spades, becomes
      // the first chain card at depth 1 without a target check. Holding no ace at all gives false.
      case "":
         if (hand.containsKey("AceHearts")) {
            return this.canFormSequence(hand, "AceHearts", depth + 1, target);
         }
         if (hand.containsKey("AceDiamonds")) {
            return this.canFormSequence(hand, "AceDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         return hand.containsKey("AceSpades") && this.canFormSequence(hand, "AceSpades", depth + 1, target);
      // Diamonds jack goes to the nine, else to the clubs or spades ace.
      case "JackDiamonds":
         if (hand.containsKey("NineDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "NineDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      // Hearts ace, first in the order, goes to the ten, or to the king when five hearts are held;
      // otherwise to any later ace.
      case "AceHearts": {
         int suitCount = this.countSuitCards(hand, 1);
         if (hand.containsKey("TenHearts")) {
            return depth + 1 == target || this.canFormSequence(hand, "TenHearts", depth + 1, target);
         }
         if (suitCount == 5 && hand.containsKey("KingHearts")) {
            return depth + 1 == target || this.canFormSequence(hand, "KingHearts", depth + 1, target);
         }
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      }
      // After the clubs nine only the spades ace can follow.
      case "NineClubs":
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      case "NineHearts":
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      // Spades ace goes to the ten, or to the king when five spades are held; no later ace exists,
      // so otherwise the chain stops short.
      case "AceSpades": {
         int suitCount = this.countSuitCards(hand, 4);
         if (hand.containsKey("TenSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "TenSpades", depth + 1, target);
         }
         if (suitCount == 5 && hand.containsKey("KingSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "KingSpades", depth + 1, target);
         }
         return false;
      }
      case "JackClubs":
         if (hand.containsKey("NineClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "NineClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      case "QueenHearts":
         if (hand.containsKey("JackHearts")) {
            return depth + 1 == target || this.canFormSequence(hand, "JackHearts", depth + 1, target);
         }
         if (hand.containsKey("NineHearts")) {
            return depth + 1 == target || this.canFormSequence(hand, "NineHearts", depth + 1, target);
         }
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      // Clubs king goes to the queen, jack or nine of clubs, then to the spades ace.
      case "KingClubs":
         if (hand.containsKey("QueenClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "QueenClubs", depth + 1, target);
         }
         if (hand.containsKey("JackClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "JackClubs", depth + 1, target);
         }
         if (hand.containsKey("NineClubs")) {
            return depth + 1 == target || this.canFormSequence(hand, "NineClubs", depth + 1, target);
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 == target || this.canFormSequence(hand, "AceSpades", depth + 1, target);
         }
         return false;
      // Any other name, including cards no case handles, ends the walk as a failure.
      default:
         return false;
      }
   }

   /**
    * Scores every suit holding its ace and ten: 21 for the pair, then 4 for the king, 3 more for
    * the queen and 2 more for the jack. Each step counts only when the cards above it are present.
    * Diamonds ace, ten, king and queen give 28; hearts uses the same ladder written as one nested
    * assignment (21, 25, 28, 30).
    */
   private int countSequencePoints(Map hand) {
      int points;
      if (hand.containsKey("AceHearts") && hand.containsKey("TenHearts")) {
         if (hand.containsKey("KingHearts")) {
            if (hand.containsKey("QueenHearts")) {
               if (hand.containsKey("JackHearts")) {
                  points = 30;
               } else {
                  points = 28;
               }
            } else {
               points = 25;
            }
         } else {
            points = 21;
         }
      } else {
         points = 0;
      }

      if (hand.containsKey("AceDiamonds") && hand.containsKey("TenDiamonds")) {
         points += 21;
         if (hand.containsKey("KingDiamonds")) {
            points += 4;
            if (hand.containsKey("QueenDiamonds")) {
               points += 3;
               if (hand.containsKey("JackDiamonds")) {
                  points += 2;
               }
            }
         }
      }

      if (hand.containsKey("AceClubs") && hand.containsKey("TenClubs")) {
         points += 21;
         if (hand.containsKey("KingClubs")) {
            points += 4;
            if (hand.containsKey("QueenClubs")) {
               points += 3;
               if (hand.containsKey("JackClubs")) {
                  points += 2;
               }
            }
         }
      }

      if (hand.containsKey("AceSpades") && hand.containsKey("TenSpades")) {
         points += 21;
         if (hand.containsKey("KingSpades")) {
            points += 4;
            if (hand.containsKey("QueenSpades")) {
               points += 3;
               if (hand.containsKey("JackSpades")) {
                  points += 2;
               }
            }
         }
      }

      return points;
   }

   /**
    * Raises the bid only when moveRules.hasBarrel() holds: to 120 with no marriage, or to 120 plus
    * every marriage held when there is one. Hearts and spades marriages set a floor of 260.
    * Otherwise the bid passes through unchanged.
    */
   private int applyMinimumBid(Map hand, int bid, int marriageCount) {
      if (this.activity.moveRules.hasBarrel()) {
         if (marriageCount == 0) {
            if (bid < 120) {
               bid = 120;
            }
         } else {
            int minimum = this.marriagePoints(hand) + 120;
            if (minimum > bid) {
               bid = minimum;
            }
         }
      }

      return bid;
   }

   /**
    * Converts a card name into a deck index by rank (9-14) and a raw type code: diamonds 1, clubs
    * 2, hearts 3, spades 4. These are compared with card.type directly, unlike the mapSuitIndex
    * mapping used when building hands. If several cards match, the last one wins. Returns null
    * when nothing matches, and unknown names search for num 0 / type 0.
    */
   private Integer cardIndex(String cardName) {
      // num and suit start at 14 and 4, so cases that set only one of them keep the other default.
      // AceSpades (case 19) sets neither and searches for num 14, type 4.
      int num = 14;
      int suit = 4;
      int index = 0;
      int cardKind = -1;
      switch (cardName) {
      case "AceClubs":
         cardKind = 0;
         break;
      case "QueenSpades":
         cardKind = 1;
         break;
      case "JackHearts":
         cardKind = 2;
         break;
      case "JackSpades":
         cardKind = 3;
         break;
      case "QueenClubs":
         cardKind = 4;
         break;
      case "TenClubs":
         cardKind = 5;
         break;
      case "AceDiamonds":
         cardKind = 6;
         break;
      case "QueenDiamonds":
         cardKind = 7;
         break;
      case "KingHearts":
         cardKind = 8;
         break;
      case "NineDiamonds":
         cardKind = 9;
         break;
      case "TenHearts":
         cardKind = 10;
         break;
      case "KingSpades":
         cardKind = 11;
         break;
      case "TenDiamonds":
         cardKind = 12;
         break;
      case "KingDiamonds":
         cardKind = 13;
         break;
      case "TenSpades":
         cardKind = 14;
         break;
      case "JackDiamonds":
         cardKind = 15;
         break;
      case "AceHearts":
         cardKind = 16;
         break;
      case "NineClubs":
         cardKind = 17;
         break;
      case "NineHearts":
         cardKind = 18;
         break;
      case "AceSpades":
         cardKind = 19;
         break;
      case "NineSpades":
         cardKind = 20;
         break;
      case "JackClubs":
         cardKind = 21;
         break;
      case "QueenHearts":
         cardKind = 22;
         break;
      case "KingClubs":
         cardKind = 23;
         break;
      default:
         break;
      }

      switch (cardKind) {
      case 0:
         suit = 2;
         break;
      case 1:
         num = 12;
         break;
      case 2:
         num = 11;
         suit = 3;
         break;
      case 3:
         num = 11;
         break;
      case 4:
         num = 12;
         suit = 2;
         break;
      case 5:
         num = 10;
         suit = 2;
         break;
      case 6:
         suit = 1;
         break;
      case 7:
         num = 12;
         suit = 1;
         break;
      case 8:
         num = 13;
         suit = 3;
         break;
      case 9:
         num = 9;
         suit = 1;
         break;
      case 10:
         num = 10;
         suit = 3;
         break;
      case 11:
         num = 13;
         break;
      case 12:
         num = 10;
         suit = 1;
         break;
      case 13:
         num = 13;
         suit = 1;
         break;
      case 14:
         num = 10;
         break;
      case 15:
         num = 11;
         suit = 1;
         break;
      case 16:
         suit = 3;
         break;
      case 17:
         num = 9;
         suit = 2;
         break;
      case 18:
         num = 9;
         suit = 3;
         break;
      case 19:
         break;
      case 20:
         num = 9;
         break;
      case 21:
         num = 11;
         suit = 2;
         break;
      case 22:
         num = 12;
         suit = 3;
         break;
      case 23:
         num = 13;
         suit = 2;
         break;
      default:
         num = 0;
         suit = 0;
         break;
      }

      Integer found = null;
      while (true) {
         // The deck array is fetched from the activity on each pass and scanned to its end with no
         // early exit.
         Card[] cards = this.activity.cardDeck.cards;
         if (index >= cards.length) {
            return found;
         }

         Card card = cards[index];
         if (card.type == suit && card.num == num) {
            found = index;
         }

         index++;
      }
   }

   /**
    * Returns only the single largest marriage held, 100 for hearts down to 40 for spades, and 0
    * when there is none.
    */
   private int marriageBonus(Map hand) {
      if (hand.containsKey("KingHearts") && hand.containsKey("QueenHearts")) {
         return 100;
      } else if (hand.containsKey("KingDiamonds") && hand.containsKey("QueenDiamonds")) {
         return 80;
      } else if (hand.containsKey("KingClubs") && hand.containsKey("QueenClubs")) {
         return 60;
      } else {
         return hand.containsKey("KingSpades") && hand.containsKey("QueenSpades") ? 40 : 0;
      }
   }

   /**
    * Counts the aces held, 0 to 4; evaluatePlay scores 11 for each.
    */
   private int countAces(Map hand) {
      int count = hand.containsKey("AceHearts") ? 1 : 0;
      if (hand.containsKey("AceDiamonds")) {
         count++;
      }

      if (hand.containsKey("AceClubs")) {
         count++;
      }

      return hand.containsKey("AceSpades") ? count + 1 : count;
   }

   // Length of the chain of cards expected to take tricks in a row, starting from the aces.
   private int countSequenceLength(Map hand, String card, int depth, int target) {
      // Walks the same chain as canFormSequence but returns how far it got. The result is depth
      // when no held card continues, or depth + 1 when the next card reaches target, so it never
      // passes target. Hearts ace, ten, king and queen plus a diamonds ace, with no other aces and
      // no diamonds ten, gives 1, 2, 3, 4, then 5, and the walk returns 5.
      switch (card) {
      // Clubs ace has the same choices as in canFormSequence; with no follower, the current depth
      // is the length.
      case "AceClubs": {
         int suitCount = this.countSuitCards(hand, 3);
         if (hand.containsKey("TenClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "TenClubs", depth + 1, target) : depth + 1;
         }
         if (suitCount == 5 && hand.containsKey("KingClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "KingClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      }
      // Spades cards below the king step onto the nine and count it; the nine then hits the
      // default case, which returns that length.
      case "QueenSpades":
         if (hand.containsKey("JackSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "JackSpades", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("NineSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "JackHearts":
         if (hand.containsKey("NineHearts")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineHearts", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "JackSpades":
         if (hand.containsKey("NineSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "QueenClubs":
         if (hand.containsKey("JackClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "JackClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("NineClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "TenClubs": {
         int suitCount = this.countSuitCards(hand, 3);
         if (hand.containsKey("KingClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "KingClubs", depth + 1, target) : depth + 1;
         }
         if (suitCount >= 4) {
            if (hand.containsKey("QueenClubs")) {
               return depth + 1 != target ? this.countSequenceLength(hand, "QueenClubs", depth + 1, target) : depth + 1;
            }
            if (hand.containsKey("JackClubs")) {
               return depth + 1 != target ? this.countSequenceLength(hand, "JackClubs", depth + 1, target) : depth + 1;
            }
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      }
      case "AceDiamonds": {
         int suitCount = this.countSuitCards(hand, 2);
         if (hand.containsKey("TenDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "TenDiamonds", depth + 1, target) : depth + 1;
         }
         if (suitCount == 5 && hand.containsKey("KingDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "KingDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      }
      case "QueenDiamonds":
         if (hand.containsKey("JackDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "JackDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("NineDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "KingHearts":
         if (hand.containsKey("QueenHearts")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "QueenHearts", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("JackHearts")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "JackHearts", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("NineHearts")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineHearts", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "NineDiamonds":
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "TenHearts": {
         int suitCount = this.countSuitCards(hand, 1);
         if (hand.containsKey("KingHearts")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "KingHearts", depth + 1, target) : depth + 1;
         }
         if (suitCount >= 4) {
            if (hand.containsKey("QueenHearts")) {
               return depth + 1 != target ? this.countSequenceLength(hand, "QueenHearts", depth + 1, target) : depth + 1;
            }
            if (hand.containsKey("JackHearts")) {
               return depth + 1 != target ? this.countSequenceLength(hand, "JackHearts", depth + 1, target) : depth + 1;
            }
         }
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      }
      case "KingSpades":
         if (hand.containsKey("QueenSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "QueenSpades", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("JackSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "JackSpades", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("NineSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "TenDiamonds": {
         int suitCount = this.countSuitCards(hand, 2);
         if (hand.containsKey("KingDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "KingDiamonds", depth + 1, target) : depth + 1;
         }
         if (suitCount >= 4) {
            if (hand.containsKey("QueenDiamonds")) {
               return depth + 1 != target ? this.countSequenceLength(hand, "QueenDiamonds", depth + 1, target) : depth + 1;
            }
            if (hand.containsKey("JackDiamonds")) {
               return depth + 1 != target ? this.countSequenceLength(hand, "JackDiamonds", depth + 1, target) : depth + 1;
            }
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      }
      case "KingDiamonds":
         if (hand.containsKey("QueenDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "QueenDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("JackDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "JackDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("NineDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      // Ten of spades with nothing to follow returns the current depth, since no later ace exists.
      case "TenSpades": {
         int suitCount = this.countSuitCards(hand, 4);
         if (hand.containsKey("KingSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "KingSpades", depth + 1, target) : depth + 1;
         }
         if (suitCount >= 4) {
            if (hand.containsKey("QueenSpades")) {
               return depth + 1 != target ? this.countSequenceLength(hand, "QueenSpades", depth + 1, target) : depth + 1;
            }
            if (hand.containsKey("JackSpades")) {
               return depth + 1 != target ? this.countSequenceLength(hand, "JackSpades", depth + 1, target) : depth + 1;
            }
         }
         return depth;
      }
      // No ace at all gives length 0, which evaluatePlay turns into eight strays and
      // chooseBidFromHand into seven.
      case "":
         if (hand.containsKey("AceHearts")) {
            return this.countSequenceLength(hand, "AceHearts", depth + 1, target);
         }
         if (hand.containsKey("AceDiamonds")) {
            return this.countSequenceLength(hand, "AceDiamonds", depth + 1, target);
         }
         if (hand.containsKey("AceClubs")) {
            return this.countSequenceLength(hand, "AceClubs", depth + 1, target);
         }
         return hand.containsKey("AceSpades") ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : 0;
      case "JackDiamonds":
         if (hand.containsKey("NineDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      // Hearts ace arrives at depth 1. With only the hearts ace and ten and nothing else, the walk
      // returns 2.
      case "AceHearts": {
         int suitCount = this.countSuitCards(hand, 1);
         if (hand.containsKey("TenHearts")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "TenHearts", depth + 1, target) : depth + 1;
         }
         if (suitCount == 5 && hand.containsKey("KingHearts")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "KingHearts", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      }
      case "NineClubs":
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "NineHearts":
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      // Spades ace goes to the ten, or to the king when five spades are held; otherwise the length
      // stops at this ace.
      case "AceSpades": {
         int suitCount = this.countSuitCards(hand, 4);
         if (hand.containsKey("TenSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "TenSpades", depth + 1, target) : depth + 1;
         }
         if (suitCount == 5 && hand.containsKey("KingSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "KingSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      }
      case "JackClubs":
         if (hand.containsKey("NineClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "QueenHearts":
         if (hand.containsKey("JackHearts")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "JackHearts", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("NineHearts")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineHearts", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceDiamonds")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceDiamonds", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      case "KingClubs":
         if (hand.containsKey("QueenClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "QueenClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("JackClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "JackClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("NineClubs")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "NineClubs", depth + 1, target) : depth + 1;
         }
         if (hand.containsKey("AceSpades")) {
            return depth + 1 != target ? this.countSequenceLength(hand, "AceSpades", depth + 1, target) : depth + 1;
         }
         return depth;
      // Names with no case, such as the nine of spades, end the walk at the current depth.
      default:
         return depth;
      }
   }

   /**
    * Counts the held cards of one suit using a local code: 1 hearts, 2 diamonds, 3 clubs, 4
    * spades; any other code gives 0. These codes differ from the type codes that cardIndex
    * searches for.
    */
   private int countSuitCards(Map hand, int suit) {
      int count = 0;
      switch (suit) {
      case 1:
         if (hand.containsKey("AceHearts")) {
            count++;
         }
         if (hand.containsKey("TenHearts")) {
            count++;
         }
         if (hand.containsKey("KingHearts")) {
            count++;
         }
         if (hand.containsKey("QueenHearts")) {
            count++;
         }
         if (hand.containsKey("JackHearts")) {
            count++;
         }
         if (hand.containsKey("NineHearts")) {
            count++;
         }
         return count;
      case 2:
         if (hand.containsKey("AceDiamonds")) {
            count++;
         }
         if (hand.containsKey("TenDiamonds")) {
            count++;
         }
         if (hand.containsKey("KingDiamonds")) {
            count++;
         }
         if (hand.containsKey("QueenDiamonds")) {
            count++;
         }
         if (hand.containsKey("JackDiamonds")) {
            count++;
         }
         if (hand.containsKey("NineDiamonds")) {
            count++;
         }
         return count;
      case 3:
         if (hand.containsKey("AceClubs")) {
            count++;
         }
         if (hand.containsKey("TenClubs")) {
            count++;
         }
         if (hand.containsKey("KingClubs")) {
            count++;
         }
         if (hand.containsKey("QueenClubs")) {
            count++;
         }
         if (hand.containsKey("JackClubs")) {
            count++;
         }
         if (hand.containsKey("NineClubs")) {
            count++;
         }
         return count;
      case 4:
         if (hand.containsKey("AceSpades")) {
            count++;
         }
         if (hand.containsKey("TenSpades")) {
            count++;
         }
         if (hand.containsKey("KingSpades")) {
            count++;
         }
         if (hand.containsKey("QueenSpades")) {
            count++;
         }
         if (hand.containsKey("JackSpades")) {
            count++;
         }
         if (hand.containsKey("NineSpades")) {
            count++;
         }
         return count;
      default:
         return count;
      }
   }

   /**
    * Counts the kings held; chooseBidFromHand tests this against 1 and 2 to pick its king-based
    * branches.
    */
   private int countKings(Map hand) {
      int count = hand.containsKey("KingHearts") ? 1 : 0;
      if (hand.containsKey("KingDiamonds")) {
         count++;
      }

      if (hand.containsKey("KingClubs")) {
         count++;
      }

      return hand.containsKey("KingSpades") ? count + 1 : count;
   }

   /**
    * For each king key of the marriages table found in the hand, counts the partner queens also
    * held, giving the number of same-suit king and queen pairs. The point values stored in the
    * table are not read here.
    */
   private int countMarriageMatches(Map hand, Map marriages) {
      int count = 0;
      for (Map.Entry entry : (Set<Map.Entry>) marriages.entrySet()) {
         if (hand.containsKey(entry.getKey())) {
            for (Map.Entry partner : (Set<Map.Entry>) ((Map) entry.getValue()).entrySet()) {
               if (hand.containsKey(partner.getKey())) {
                  count++;
               }
            }
         }
      }

      return count;
   }

   private int countQueens(Map hand) {
      int count = hand.containsKey("QueenHearts") ? 1 : 0;
      if (hand.containsKey("QueenDiamonds")) {
         count++;
      }

      if (hand.containsKey("QueenClubs")) {
         count++;
      }

      return hand.containsKey("QueenSpades") ? count + 1 : count;
   }

   /**
    * Counts the tens held; the one- or two-stray four-ace bands add 10 for each.
    */
   private int countTens(Map hand) {
      int count = hand.containsKey("TenHearts") ? 1 : 0;
      if (hand.containsKey("TenDiamonds")) {
         count++;
      }

      if (hand.containsKey("TenClubs")) {
         count++;
      }

      return hand.containsKey("TenSpades") ? count + 1 : count;
   }

   /**
    * Removes the ace and ten of every suit holding both, changing the given map itself and
    * returning it.
    */
   private Map removeAceTenPairs(Map hand) {
      if (hand.containsKey("AceHearts") && hand.containsKey("TenHearts")) {
         hand.remove("AceHearts");
         hand.remove("TenHearts");
      }

      if (hand.containsKey("AceDiamonds") && hand.containsKey("TenDiamonds")) {
         hand.remove("AceDiamonds");
         hand.remove("TenDiamonds");
      }

      if (hand.containsKey("AceClubs") && hand.containsKey("TenClubs")) {
         hand.remove("AceClubs");
         hand.remove("TenClubs");
      }

      if (hand.containsKey("AceSpades") && hand.containsKey("TenSpades")) {
         hand.remove("AceSpades");
         hand.remove("TenSpades");
      }

      return hand;
   }

   /**
    * For each suit with ace and ten, removes that pair, and when the king is also held, removes
    * the king plus any queen, jack and nine of the suit. The given map is changed in place and
    * returned, so evaluatePlay applies this only to its private copy.
    */
   private Map removeSuitSequences(Map hand) {
      if (hand.containsKey("AceHearts") && hand.containsKey("TenHearts")) {
         hand.remove("AceHearts");
         hand.remove("TenHearts");
         if (hand.containsKey("KingHearts")) {
            hand.remove("KingHearts");
            if (hand.containsKey("QueenHearts")) {
               hand.remove("QueenHearts");
            }

            if (hand.containsKey("JackHearts")) {
               hand.remove("JackHearts");
            }

            if (hand.containsKey("NineHearts")) {
               hand.remove("NineHearts");
            }
         }
      }

      if (hand.containsKey("AceDiamonds") && hand.containsKey("TenDiamonds")) {
         hand.remove("AceDiamonds");
         hand.remove("TenDiamonds");
         if (hand.containsKey("KingDiamonds")) {
            hand.remove("KingDiamonds");
            if (hand.containsKey("QueenDiamonds")) {
               hand.remove("QueenDiamonds");
            }

            if (hand.containsKey("JackDiamonds")) {
               hand.remove("JackDiamonds");
            }

            if (hand.containsKey("NineDiamonds")) {
               hand.remove("NineDiamonds");
            }
         }
      }

      if (hand.containsKey("AceClubs") && hand.containsKey("TenClubs")) {
         hand.remove("AceClubs");
         hand.remove("TenClubs");
         if (hand.containsKey("KingClubs")) {
            hand.remove("KingClubs");
            if (hand.containsKey("QueenClubs")) {
               hand.remove("QueenClubs");
            }

            if (hand.containsKey("JackClubs")) {
               hand.remove("JackClubs");
            }

            if (hand.containsKey("NineClubs")) {
               hand.remove("NineClubs");
            }
         }
      }

      if (hand.containsKey("AceSpades") && hand.containsKey("TenSpades")) {
         hand.remove("AceSpades");
         hand.remove("TenSpades");
         if (hand.containsKey("KingSpades")) {
            hand.remove("KingSpades");
            if (hand.containsKey("QueenSpades")) {
               hand.remove("QueenSpades");
            }

            if (hand.containsKey("JackSpades")) {
               hand.remove("JackSpades");
            }

            if (hand.containsKey("NineSpades")) {
               hand.remove("NineSpades");
            }
         }
      }

      return hand;
   }

   // Tries every pair of non-ace cards to discard; returns {bid, first card index, second card index}.
   public int[] chooseBestPair(int player) {
      // hand is filled from the deck below. marriages maps each king name to a one-entry map of
      // its queen and the marriage value, and countMarriageMatches reads only the names.
      Map hand = new HashMap();
      Map marriages = new HashMap();
      Map partner = new HashMap();
      marriages.put("KingHearts", partner);
      partner.put("QueenHearts", 100);
      partner = new HashMap();
      marriages.put("KingDiamonds", partner);
      partner.put("QueenDiamonds", 80);
      partner = new HashMap();
      marriages.put("KingClubs", partner);
      partner.put("QueenClubs", 60);
      partner = new HashMap();
      marriages.put("KingSpades", partner);
      partner.put("QueenSpades", 40);

      int index = 0;
      String cardName;
      while (true) {
         // cardName is reset to empty on each pass and left empty when the loop ends, then reused
         // below to hold the best first card.
         Card[] cards = this.activity.cardDeck.cards;
         cardName = "";
         if (index >= cards.length) {
            break;
         }

         Card card = cards[index];
         // Cards owned by this player and cards with owner code 4 are merged into one hand, so the
         // pairs tried can include any of them.
         if (card.owner == player || card.owner == 4) {
            // Ranks 9 to 14 give the name prefix, and the suit suffix follows from the type checks
            // below.
            switch (card.num) {
            case 9:
               cardName += "Nine";
               break;
            case 10:
               cardName += "Ten";
               break;
            case 11:
               cardName += "Jack";
               break;
            case 12:
               cardName += "Queen";
               break;
            case 13:
               cardName += "King";
               break;
            case 14:
               cardName += "Ace";
               break;
            default:
               break;
            }

            // Suit names come from moveRules.mapSuitIndex: 3 diamonds, 2 clubs, 4 hearts, 1 spades.
            if (card.type == this.activity.moveRules.mapSuitIndex(3)) {
               cardName = cardName + "Diamonds";
            }

            if (card.type == this.activity.moveRules.mapSuitIndex(2)) {
               cardName = cardName + "Clubs";
            }

            if (card.type == this.activity.moveRules.mapSuitIndex(4)) {
               cardName = cardName + "Hearts";
            }

            if (card.type == this.activity.moveRules.mapSuitIndex(1)) {
               cardName = cardName + "Spades";
            }

            // card.value is stored here, but pickCardValues replaces it with its fixed scores
            // before anything is evaluated.
            hand.put(cardName, card.value);
         }

         index++;
      }

      // values keeps the ascending order from pickCardValues, with aces last, and the position
      // counters below depend on that order.
      Map values = this.pickCardValues(hand);
      String secondCard = "";
      int bestBid = 0;
      // position starts at 1 and is bumped before each inner scan, so it ends one past the outer
      // card's own place and only later cards are paired with it. The first card is tried with the
      // entries at positions 2 to 10.
      int position = 1;
      boolean found = false;
      int bestWeakCards = 0;
      for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
         String key = (String) entry.getKey();
         // Aces are never discarded. The keys are the same string literals that pickCardValues put
         // in, so the == tests match them.
         if (key != "AceHearts" && key != "AceDiamonds" && key != "AceClubs" && key != "AceSpades") {
            position++;
            // Only partners at positions up to 10 are tried, with one inner scan per target
            // position.
            for (int targetPosition = position; targetPosition <= 10; targetPosition++) {
               int otherPosition = 1;
               for (Map.Entry other : (Set<Map.Entry>) values.entrySet()) {
                  if (otherPosition == targetPosition) {
                     String otherKey = (String) other.getKey();
                     if (otherKey == "AceHearts" || otherKey == "AceDiamonds" || otherKey == "AceClubs"
                           || otherKey == "AceSpades") {
                        continue;
                     }

                     // Each call works on its own copy of values, so the pairs do not affect one
                     // another.
                     int[] estimate = this.evaluatePlay(values, marriages, key, otherKey);
                     // A later pair wins only with a strictly higher rounded bid, or with the same
                     // rounded bid and fewer strays. 271 and 273 both round to 270 in either mode,
                     // so the pair with fewer stray cards is kept; on a full tie the earlier pair
                     // stays.
                     if (found && (this.roundBid(bestBid) < this.roundBid(estimate[0]) || this.roundBid(bestBid) == this.roundBid(estimate[0]) && bestWeakCards > estimate[1])) {
                        bestBid = estimate[0];
                        bestWeakCards = estimate[1];
                        secondCard = otherKey;
                        cardName = key;
                     }

                     // The first pair evaluated seeds the best result whatever its bid, even zero.
                     if (!found) {
                        bestBid = estimate[0];
                        bestWeakCards = estimate[1];
                        secondCard = otherKey;
                        cardName = key;
                        found = true;
                     }
                  }

                  otherPosition++;
               }
            }
         }
      }

      // The bid is rounded once more for output, and both chosen names are turned back into deck
      // indices by cardIndex.
      return new int[]{this.roundBid(bestBid), this.cardIndex(cardName), this.cardIndex(secondCard)};
   }

   // Returns {bid, maximum bid} for the player's hand.
   public int[] chooseBidFromHand(int player) {
      Map hand = new HashMap();
      Map marriages = new HashMap();
      int[] result = {0, 0};
      // Three preference flags steer the rules. noMarriageBidding lifts the 120 cap in the later
      // branches, trumpsFirstMove lets a king with an other-suit queen bid without an ace, and
      // aceMarriage enables the four-ace base.
      boolean noMarriageBidding = this.activity.preferences.getFlag("agr_trumps_no_marriage_bidding");
      boolean trumpsFirstMove = this.activity.preferences.getFlag("agr_trumps_first_move");
      boolean aceMarriage = this.activity.preferences.getFlag("agr_trumps_ace_marriage");
      int variant;
      // A time-seeded coin: a draw of 1 gives variant 0, which switches on the extra branches
      // guarded by variant == 0 below; variant 1 skips them.
      if (new Random(new Date().getTime()).nextInt(2) == 1) {
         variant = 0;
      } else {
         variant = 1;
      }

      Map partner = new HashMap();
      marriages.put("KingHearts", partner);
      partner.put("QueenHearts", 100);
      partner = new HashMap();
      marriages.put("KingDiamonds", partner);
      partner.put("QueenDiamonds", 80);
      partner = new HashMap();
      marriages.put("KingClubs", partner);
      partner.put("QueenClubs", 60);
      partner = new HashMap();
      marriages.put("KingSpades", partner);
      partner.put("QueenSpades", 40);

      int index = 0;
      while (true) {
         Card[] cards = this.activity.cardDeck.cards;
         String cardName = "";
         if (index >= cards.length) {
            break;
         }

         Card card = cards[index];
         // Takes only the player's own cards, unlike chooseBestPair, and uses the stored
         // card.value as is rather than the fixed scores of pickCardValues.
         if (card.owner == player) {
            switch (card.num) {
            case 9:
               cardName += "Nine";
               break;
            case 10:
               cardName += "Ten";
               break;
            case 11:
               cardName += "Jack";
               break;
            case 12:
               cardName += "Queen";
               break;
            case 13:
               cardName += "King";
               break;
            case 14:
               cardName += "Ace";
               break;
            default:
               break;
            }

            if (card.type == this.activity.moveRules.mapSuitIndex(3)) {
               cardName = cardName + "Diamonds";
            }

            if (card.type == this.activity.moveRules.mapSuitIndex(2)) {
               cardName = cardName + "Clubs";
            }

            if (card.type == this.activity.moveRules.mapSuitIndex(4)) {
               cardName = cardName + "Hearts";
            }

            if (card.type == this.activity.moveRules.mapSuitIndex(1)) {
               cardName = cardName + "Spades";
            }

            hand.put(cardName, card.value);
         }

         index++;
      }

      int marriageCount = this.countMarriageMatches(hand, marriages);
      int bid;
      // All four aces with the ace-marriage flag give a base of 200 plus the largest marriage,
      // then bands by chain length over seven cards.
      if (this.hasAllAces(hand) && aceMarriage) {
         if (marriageCount > 0) {
            bid = this.marriageBonus(hand) + 200;
         } else {
            bid = 200;
         }

         // A full chain of seven adds 120, so four aces and no marriage give 320 for both the bid
         // and the maximum.
         if (this.canFormSequence(hand, "", 0, 7)) {
            bid += 120;
            result[0] = bid;
            result[1] = bid;
            return result;
         }

         // One stray adds 10 per ten plus 45 and a 7 percent margin. Base 200 with two tens gives
         // 265, plus 18, for 283.
         int weakCards = 7 - this.countSequenceLength(hand, "", 0, 7);
         if (weakCards == 1) {
            int estimate = bid + (this.countTens(hand) * 10 + 45);
            result[1] = result[0] = estimate + this.percentOf(estimate, 7);
            return result;
         }

         // Two strays add a flat 55 plus 7 percent; base 200 gives 255 + 17 = 272.
         if (weakCards == 2) {
            int estimate = bid + 55;
            result[1] = result[0] = estimate + this.percentOf(estimate, 7);
            return result;
         }

         // Three strays add 45 with no margin and no rounding, for example 245. Four or more fall
         // through, and bid is then read only by the applyMinimumBid calls that pass it.
         if (weakCards == 3) {
            bid += 45;
            result[0] = bid;
            result[1] = bid;
            return result;
         }
      } else {
         bid = 0;
      }

      // With no king or queen at all the bid is nothing, but the maximum is still the four-ace
      // base or the barrel floor from applyMinimumBid.
      if (!this.hasAnyKing(hand) && !this.hasAnyQueen(hand)) {
         result[0] = 0;
         result[1] = this.applyMinimumBid(hand, bid, marriageCount);
         return result;
      }

      // A lone king with no queen, or a lone queen with no king, cannot form a marriage, so the
      // bid is 0 with the same maximum rule.
      if (this.hasSingleKing(hand) && !this.hasAnyQueen(hand) || !this.hasAnyKing(hand) && this.hasSingleQueen(hand)) {
         result[0] = 0;
         result[1] = this.applyMinimumBid(hand, bid, marriageCount);
         return result;
      }

      // Variant 0 with one marriage, a full run and at least two kings or two queens bids the
      // rounded card points plus the marriage bonuses from sumPointsBySuit.
      if (variant == 0 && marriageCount == 1 && (this.hasFullSuitFourCards(hand) || this.hasFullSuitFiveCards(hand)) && (this.countKings(hand) > 1 || this.countQueens(hand) > 1)) {
         result[1] = this.applyMinimumBid(hand, result[0] = this.roundBid(this.sumPointsBySuit(hand)), marriageCount);
         return result;
      }

      // 145 is kept only for a hearts marriage whose rounded total is 125 or 130 with an ace held,
      // so 125 becomes 145. Every other case takes the rounded total, adjusted below.
      int adjusted = 145;
      if (marriageCount == 1) {
         int rounded = this.roundBid(this.sumPointsWithMarriage(hand));
         String suit = this.findMarriageSuitOrNull(hand);
         // A diamonds marriage in the same 125 to 130 band with an ace jumps to 140.
         if (suit == "Diamonds" && rounded > 120 && rounded < 135 && this.hasAnyAce(hand)) {
            rounded = 140;
         }

         if (suit != "Hearts" || rounded <= 120 || rounded >= 135 || !this.hasAnyAce(hand)) {
            adjusted = rounded;
         }

         // A red marriage at 120 or less is lifted to 130.
         if ((suit == "Diamonds" || suit == "Hearts") && adjusted <= 120) {
            adjusted = 130;
         }

         // A black marriage at 120 or less is lifted to 125 by a full suit, three kings or queens
         // with an ace, or fewer than 3 weak cards.
         if ((suit == "Spades" || suit == "Clubs") && adjusted <= 120
               && (this.hasFullSuitFourCards(hand) || this.hasFullSuitFiveCards(hand) || (this.countKings(hand) > 2 || this.countQueens(hand) > 2) && this.hasAnyAce(hand) || 7 - this.countSequenceLength(hand, "", 0, 7) < 3)) {
            adjusted = 125;
         }

         // result[0] is the bid and result[1] the ceiling after applyMinimumBid. Under the barrel
         // rule, a spades marriage lifts a 125 ceiling to 160.
         result[0] = adjusted;
         result[1] = this.applyMinimumBid(hand, adjusted, marriageCount);
         return result;
      }

      // Variant 0 with several marriages, no full run, and either king, queen and ace of one suit
      // or an ace-ten pair bids the card points plus the two largest marriages, rounded.
      if (variant == 0 && marriageCount > 1 && !this.hasFullSuitFourCards(hand) && !this.hasFullSuitFiveCards(hand) && (this.hasKingQueenAce(hand) || this.hasAceTenPair(hand))) {
         result[1] = this.applyMinimumBid(hand, result[0] = this.roundBid(this.countMarriageSuitValue(hand)), marriageCount);
         return result;
      }

      // Several marriages with a full run bid from marriageScoreWithAces, which adds a second
      // marriage only when an ace and ten back one of the two.
      if (marriageCount > 1 && (this.hasFullSuitFourCards(hand) || this.hasFullSuitFiveCards(hand))) {
         result[1] = this.applyMinimumBid(hand, result[0] = this.roundBid(this.marriageScoreWithAces(hand)), marriageCount);
         return result;
      }

      // The remaining multi-marriage hands follow the single-marriage banding, except that the
      // stray count cannot lift a black marriage.
      if (marriageCount > 1) {
         int rounded = this.roundBid(this.sumPointsWithMarriage(hand));
         String suit = this.findMarriageSuitOrNull(hand);
         if (suit == "Diamonds" && rounded > 120 && rounded < 135 && this.hasAnyAce(hand)) {
            rounded = 140;
         }

         if (suit != "Hearts" || rounded <= 120 || rounded >= 135 || !this.hasAnyAce(hand)) {
            adjusted = rounded;
         }

         if ((suit == "Diamonds" || suit == "Hearts") && adjusted <= 120) {
            adjusted = 130;
         }

         if ((suit == "Spades" || suit == "Clubs") && adjusted <= 120
               && (this.hasFullSuitFourCards(hand) || this.hasFullSuitFiveCards(hand) || (this.countKings(hand) > 2 || this.countQueens(hand) > 2) && this.hasAnyAce(hand))) {
            adjusted = 125;
         }

         result[0] = adjusted;
         result[1] = this.applyMinimumBid(hand, adjusted, marriageCount);
         return result;
      }

      // From here on there is no marriage. With at most two kings and two queens, variant 0 bids
      // on two kings or two queens, or on a king with an other-suit queen plus an ace or the
      // trumps-first-move flag.
      if (this.countKings(hand) <= 2 && this.countQueens(hand) <= 2) {
         if (variant == 0 && (this.countKings(hand) > 1 || this.countQueens(hand) > 1)) {
            int rounded = this.roundBid(this.totalPointsWithMarriages(hand));
            // Unless noMarriageBidding is set, a total above 120 is capped, so the bid and the
            // maximum are both 120.
            if (rounded > 120 && !noMarriageBidding) {
               result[0] = 120;
               result[1] = 120;
               return result;
            }

            result[0] = rounded;
            result[1] = this.applyMinimumBid(hand, rounded, marriageCount);
            return result;
         }

         if (variant == 0 && this.hasKingWithOtherQueen(hand) && (this.hasAnyAce(hand) || trumpsFirstMove)) {
            int rounded = this.roundBid(this.totalPointsWithMarriages(hand));
            if (rounded > 120 && !noMarriageBidding) {
               result[0] = 120;
               result[1] = 120;
               return result;
            }

            result[0] = rounded;
            result[1] = this.applyMinimumBid(hand, rounded, marriageCount);
            return result;
         }

         // Otherwise the hand passes, with the maximum still set by the four-ace base or the
         // barrel floor.
         result[0] = 0;
         result[1] = this.applyMinimumBid(hand, bid, marriageCount);
         return result;
      }

      // Three or more kings or queens bid the rounded card total, with the same 120 cap.
      int rounded = this.roundBid(this.totalPointsWithMarriages(hand));
      if (rounded > 120 && !noMarriageBidding) {
         result[0] = 120;
         result[1] = 120;
         return result;
      }

      result[0] = rounded;
      result[1] = this.applyMinimumBid(hand, rounded, marriageCount);
      return result;
   }
}
