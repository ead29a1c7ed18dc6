/*
 * Groups search places under one heading for display.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.search

class SearchablePlaceSection(var places: List<SearchablePlaceDto>, var title: String)
