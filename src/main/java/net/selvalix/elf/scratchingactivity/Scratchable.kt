package net.selvalix.elf.scratchingactivity

import net.selvalix.elf.svg.Image

//after spliting a scene, anything left in layer 'scratchables' is scratchable
class Scratchable(val image: Image)
