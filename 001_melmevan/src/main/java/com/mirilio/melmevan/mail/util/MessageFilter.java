package com.mirilio.melmevan.mail.util;

import com.mirilio.melmevan.mail.util.MessageHeader.HEADER_ITEM;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.mail.Message;

/**
 * Filtre de messages par expressions regulieres sur les entetes. Les sous-classes rendent le
 * resultat sous forme de texte ("true"/"false") pour un message du serveur ou pour l'entete d'un
 * fichier de message.
 */
public abstract class MessageFilter {

	private final Map<HEADER_ITEM, List<Pattern[]>> filters = new EnumMap<>(HEADER_ITEM.class);

	public abstract String filterSV(MessageHeader header);

	public abstract String filterSV(Message m);

	/**
	 * La valeur de l'entete item doit correspondre entierement a pattern, et pas a exclude quand il
	 * est donne. Plusieurs filtres sur le meme entete : un seul suffit.
	 */
	public void addFilterNameValue(HEADER_ITEM item, String pattern, String exclude) {
		filters.computeIfAbsent(item, k -> new ArrayList<>())
				.add(new Pattern[] { Pattern.compile(pattern), exclude == null ? null : Pattern.compile(exclude) });
	}

	/**
	 * Vrai quand chaque entete filtre passe l'un de ses filtres ; sans filtre, tout passe.
	 */
	public boolean filter(MessageHeader header) {
		for (Map.Entry<HEADER_ITEM, List<Pattern[]>> e : filters.entrySet()) {
			String value = header.getItemMessage(e.getKey());
			if (value == null)
				value = "";
			boolean ok = false;
			for (Pattern[] p : e.getValue()) {
				if (p[0].matcher(value).matches() && (p[1] == null || !p[1].matcher(value).matches())) {
					ok = true;
					break;
				}
			}
			if (!ok)
				return false;
		}
		return true;
	}
}
